// Stand-in for the LiteHttp HTTP client: a header or form field (NameValuePair).
package com.b.a.c;

public class f {
    private final String name;
    private final String value;

    public f(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
