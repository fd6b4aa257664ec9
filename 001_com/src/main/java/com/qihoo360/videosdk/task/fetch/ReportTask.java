/*
 * Sends a report URL as a GET on the shared three-thread pool and ignores the reply. The URL comes
 * from the builder at run time and is routed through the server base captured at construction; the
 * status code is read only for debug logging. Every exception is swallowed, so callers get no
 * signal of success or failure.
 */
package com.qihoo360.videosdk.task.fetch;

import android.content.Context;
import android.util.Log;

import com.qihoo360.videosdk.task.ThreePoolTask;
import com.qihoo360.videosdk.core.url.UrlBuilder;
import com.qihoo360.videosdk.format.Logger;
import com.qihoo360.videosdk.net.ServerBase;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ReportTask extends ThreePoolTask {
	private final Context context;
	private final UrlBuilder request;
	private final String serverBase = ServerBase.current();

	public ReportTask(Context context, UrlBuilder request) {
		this.context = context.getApplicationContext();
		this.request = request;
	}

	public void execute() {
		future = EXECUTOR.submit(new Runnable() {
			@Override
            public void run() {
				report();
			}
		});
	}

	private void report() {
		DefaultHttpClient httpclient = null;
		try {
			// buildUrl runs on the pool thread, so anything it reads is taken at send time, not
			// when execute was called.
			String uri = request.buildUrl();
			if (DEBUG)
				Logger.debug("NEWS_SDK_REPORT", "fetchuri:", uri);

			httpclient = new DefaultHttpClient();
			HttpGet get = new HttpGet(ServerBase.route(uri, serverBase));
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			get.setParams(params);
			HttpResponse res = httpclient.execute(get);
			int code = res.getStatusLine().getStatusCode();
			if (DEBUG)
				Log.d("NEWS_SDK_REPORT", "status code:" + code);
		} catch (Exception e) {
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}
}
