package com.braderio.m9ikandian.entity.httpparam;

import com.b.a.j.b.e;

/**
 * Base of the request parameter models: each field of a subclass goes into the query string.
 */
public class BaseParam implements e {
}
