// Stand-in for the LiteHttp HTTP client: names the query parameter of a field of an HttpParamModel (HttpParam).
package com.b.a.j.b;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface d {
    /** The parameter name; the field's own name when empty. */
    String value();
}
