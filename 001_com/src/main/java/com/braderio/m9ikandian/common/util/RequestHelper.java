/*
 * Static helpers that mostly build a com.b.a.j.g for a URL, attach an anonymous com.b.a.f.b_2
 * listener, and pass the result to a client's b method. The listeners turn outcomes into
 * HttpCallback or HttpCallback2 calls tagged with the caller's requestId, so one callback object
 * can tell several requests apart. Failure reporting differs by method: one passes a code from
 * response.It(), others pass -1, and some stay silent when response is null.
 */
package com.braderio.m9ikandian.common.util;

import android.util.Log;

import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.network.callback.HttpCallback;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class RequestHelper {

	/**
	 * Throws even when reached through reflection, so only the static methods are usable.
	 */
	private RequestHelper() {
		throw new Error("Do not need instantiate!");
	}

	/**
	 * Wraps url and msg in a com.b.a.j.d and attaches no listener, so the outcome is never
	 * reported back.
	 */
	public static void sendRequest(com.b.a.c_2 client, String url, String msg) {
		client.b(new com.b.a.j.d(url, msg));

	}

	public static void getWithCallback(com.b.a.c_2 client,
			String url, final int requestId, final HttpCallback2 callback) {
		client.b(new com.b.a.j.g(url).c(new com.b.a.f.b_2<String>() {
			@Override
			public void c(String s, com.b.a.k.b_2<String> response) {
				callback.onSuccess(requestId, s);
			}

			@Override
			public void b(com.b.a.d.c_2 error, com.b.a.k.b_2<String> response) {
				// A failure reaches the callback only when response.It() is non-null, and then
				// with getCode() from it; otherwise nothing is called.
				if(response.It() != null){
					callback.onFailure(requestId, error, response.It().getCode());
				}
			}
		}));
	}

	/**
	 * Like getWithCallback, but e is also passed to the constructor. Failures report -1, and only
	 * when response is non-null.
	 */
	public static void getWithParams(com.b.a.c_2 client,
			String url, com.b.a.j.b.e e, final int requestId, final HttpCallback2 callback) {
		client.b(new com.b.a.j.g(url, e).c(new com.b.a.f.b_2<String>() {
			@Override
			public void c(String s, com.b.a.k.b_2<String> response) {
				callback.onSuccess(requestId, s);
			}

			@Override
			public void b(com.b.a.d.c_2 error, com.b.a.k.b_2<String> response) {
					if(response != null){
						callback.onFailure(requestId, error, -1);
				}
			}
		}));
	}

	/**
	 * getWithParams sent as a POST; every failure reports -1.
	 */
	public static void postWithHeaders(com.b.a.c_2 client,
			String url, com.b.a.j.b.e e, final int requestId, final HttpCallback2 callback) {
		com.b.a.j.g post = new com.b.a.j.g(url, e);
		post.b(com.b.a.j.b.c_2.Post);
		client.b(post.c(new com.b.a.f.b_2<String>() {
			@Override
			public void c(String s, com.b.a.k.b_2<String> response) {
				callback.onSuccess(requestId, s);
			}

			@Override
			public void b(com.b.a.d.c_2 error, com.b.a.k.b_2<String> response) {
				// Unlike getWithParams, a failure is reported even when response is null.
				callback.onFailure(requestId, error, -1);
			}
		}));
	}

	/**
	 * linkedHashMap must be non-null because it is read for the log line before being passed on
	 * through b. The HttpCallback receives the body together with response.Jz() and response.It(),
	 * and on failure receives -1 as well, but only when response is non-null.
	 */
	public static void getWithHeaders(com.b.a.c_2 client, String url, com.b.a.j.b.e e,
			final int requestId, LinkedHashMap<String, String> linkedHashMap, final HttpCallback callback) {
		Log.i("db_cache",url + " headers:" +  linkedHashMap.get("If-Modified-Since"));
		client.b(new com.b.a.j.g(url, e).b(linkedHashMap)
				.c(new com.b.a.f.b_2<String>() {
					@Override
					public void c(String s, com.b.a.k.b_2<String> response) {
						com.b.a.c.f[] headers =  response.Jz();
						com.b.a.c.d status = response.It();
						callback.onSuccess(requestId, s, headers, status);
					}

					@Override
					public void b(com.b.a.d.c_2 error, com.b.a.k.b_2<String> response) {
						if(response != null){
							com.b.a.c.f[] headers =  response.Jz();
							com.b.a.c.d status = response.It();
							callback.onFailure(requestId, error, -1, headers, status);
						}
					}
				}));
	}

	/**
	 * Takes the client from M9iApp rather than from a parameter, passes string wrapped in a
	 * com.b.a.j.a.g, and leaves results to the caller's own listener.
	 */
	public static void postWithHeaders(String url, String string, com.b.a.f.b_2 response, HashMap<String, String> map) {
		com.b.a.j.g post = new com.b.a.j.g(url);
		post.b(com.b.a.j.b.c_2.Post);
		post.a(new com.b.a.j.a.g(string));
		post.h(map);
		post.c(response);
		M9iApp.getInstance().getLiteHttp().b(post);
	}

	/**
	 * key and value are paired by index, so value needs at least key.length elements or the loop
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static void uploadFiles(com.b.a.c_2 client, String url, String[] key, String[] value,
								   final int requestId, final HttpCallback2 callback) {
		com.b.a.j.g Multi = new com.b.a.j.g(url).b(com.b.a.j.b.c_2.Post)
				.c(new com.b.a.f.b_2<String>(true, false, true) {
					@Override
					public void r(com.b.a.j.a_2<String> request) {
						super.r(request);
					}

					// Logs len/total as a fraction: 250 of 1000 logs 0.25. A zero total gives NaN
					// or Infinity rather than an exception.
					@Override
					public void d(com.b.a.j.a_2<String> request, long total,
								  long len) {
						// 上传进度回调
						Logger.log("上传进度:" + Double.toString((double) len / total));
					}

					@Override
					public void b(com.b.a.k.b_2<String> response) {
						// 上传完成回调
						if (response.JE()) {
							if (callback != null) {
								callback.onSuccess(requestId, response.getResult());
							}
						}else {
							if (callback != null) {
								callback.onFailure(requestId, response.Jy(), -1);
							}
						}
						response.JG();
					}
				});

		List<com.b.a.c.f> headers = new LinkedList<com.b.a.c.f>();
		for (int i = 0; i < key.length; i++) {
			headers.add(new com.b.a.c.f(key[i], value[i]));
		}

		try {
			// Any exception is printed, and the request is still handed to client.b.
			Multi.a(new com.b.a.j.a.h(headers));
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.b(Multi);
	}

	/**
	 * Unlike uploadFiles, callback must be non-null because it is called without a check.
	 */
	public static void uploadFile(com.b.a.c_2 client, String url, String path,
								   final int requestId, final HttpCallback2 callback) {
		com.b.a.j.g Multi = new com.b.a.j.g(url).b(com.b.a.j.b.c_2.Post)
				.c(new com.b.a.f.b_2<String>(true, false,true) {
					@Override
					public void r(com.b.a.j.a_2<String> request) {
						super.r(request);
					}

					// Logs a percentage: 250 of 1000 logs 25.0.
					@Override
					public void d(com.b.a.j.a_2<String> request, long total,
								  long len) {
						// 上传进度回调
						Logger.log("上传进度:" + (float)((double) len / total *100));
					}

					@Override
					public void b(com.b.a.k.b_2<String> response) {
						// 上传完成回调
						if (response.JE()) {
							callback.onSuccess(requestId, response.getResult());
						}else {
							callback.onFailure(requestId, response.Jy(), -1);
							Logger.log("上传失败" + response.Jy());
						}
						response.JG();
					}
				});
		// path is not checked here; the File is handed on as given.
		File file =  new File(path);
			Multi.a(new com.b.a.j.a.b_2(file));

		client.b(Multi);
	}


}
