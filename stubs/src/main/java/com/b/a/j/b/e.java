// Stand-in for the LiteHttp HTTP client: marks a class whose fields become query parameters (HttpParamModel).
package com.b.a.j.b;

import java.io.Serializable;

public interface e extends Serializable {
}
