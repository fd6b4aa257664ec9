/*
 * Callback whose success hook gets a response of type T; the constructor reads T from the
 * subclass's generic superclass and exposes it through getResponseType.
 */
package com.qihoo360.videosdk.net.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 自定义的解析并获取返回值类型的返回回调接口
 *
 * @param <T> Type of returned response object
 */
public abstract class TypedResponseCallback<T> implements ResultCallback {

    Type responseType;

    public TypedResponseCallback() {

        // Resolve the concrete type argument given by the subclass
        Type type = getClass().getGenericSuperclass();
        // A subclass that extends this class raw, without a type argument, has a plain Class as
        // its superclass type, so construction fails here.
        if (type instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        this.responseType = com.google.gson.internal.$Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);
    }

    final public Type getResponseType() {
        return responseType;
    }

    public abstract void onSuccess(int httpStatusCode, T response);


    public void onProgress(long complete, long total) {

    }

}
