// Stand-in for the LiteHttp HTTP client: the request methods (HttpMethods).
package com.b.a.j.b;

public enum c_2 {
    Get, Post
}
