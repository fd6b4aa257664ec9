/*
 * Runs one HTTP GET for a service request on the shared five-thread pool and hands the decoded
 * body to a callback. execute submits fetch, which sends the request to the URL from
 * ServerBase.route, built from the request URL and the server base captured at construction. It
 * reads the body, unzipping it when a Content-Encoding header says gzip, reports timing and
 * outcome to StatsReporter, and then calls the callback. An exception is not thrown to the caller;
 * it yields a null response with a timeout or failure code.
 */
package com.qihoo360.videosdk.task.fetch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.videosdk.net.ServerBase;
import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.task.FivePoolTask;
import com.qihoo360.videosdk.core.task.StatsReporter;
import com.qihoo360.videosdk.format.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FetchTask extends FivePoolTask {
	public interface FetchCallback {
		void onFetched(Context context, long timeIn, long timeOut, ServiceRequest request,
				String response, int success);
	}

	private final Context context;
	private final ServiceRequest request;
	private final FetchCallback callback;
	private String cookie;
	/**
	 * Captured once when the task is built, so a later change of the current server does not
	 * affect this request.
	 */
	private final String serverBase = ServerBase.current();

	public FetchTask(Context context, ServiceRequest request, FetchCallback callback) {
		this.context = context.getApplicationContext();
		this.request = request;
		this.callback = callback;
	}

	public void execute() {
		// Returns at once; fetch runs later on a pool thread, and while all five threads are busy
		// the job waits in the pool's queue.
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				fetch();
			}
		});
	}

	private void fetch() {
		final long timeStart = System.currentTimeMillis();
		int success = 0;
		if (DEBUG)
			Log.d("NEWS_SDK_NETWORK", "fetch begin " + timeStart);
		String response = null;
		InputStream is = null;
		InputStream isc = null;
		int responseCode = 0;
		DefaultHttpClient httpclient = null;
		try {
			final String uri = request.getUrl();
			if (DEBUG)
				Logger.debug("NEWS_SDK_NETWORK", "fetchuri:", uri);

			httpclient = new DefaultHttpClient();
			HttpGet get = new HttpGet(ServerBase.route(uri, serverBase));
			BasicHttpParams params = new BasicHttpParams();
			// Only the connect phase is bounded, at 15000 ms; a ConnectTimeoutException is
			// reported as TIMEOUT below.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			get.setParams(params);
			get.addHeader("Accept-Encoding", "gzip,deflate");
			if (!TextUtils.isEmpty(cookie))
				get.addHeader("Cookie", cookie);
			HttpResponse res = httpclient.execute(get);
			is = res.getEntity().getContent();

			boolean isGzip = false;
			Header[] headers = res.getHeaders("Content-Encoding");
			if (headers != null) {
				for (Header header : headers) {
					if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
						isGzip = true;
						break;
					}
				}
			}
			if (isGzip) {
				if (DEBUG)
					Log.d("NEWS_SDK_NETWORK", "is gzip");
				isc = new GZIPInputStream(is);
			} else {
				isc = is;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(isc, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString();
			if (DEBUG)
				Logger.debug("NEWS_SDK_NETWORK", "fetchresponse:", response);
			// Set once the read finishes; the HTTP status is recorded for stats but not checked,
			// so a 500 reply with a body still counts as SUCCESS.
			success = StatsReporter.ResultType.SUCCESS;
			responseCode = res.getStatusLine().getStatusCode();
		} catch (Exception e) {
			Log.e("NEWS_SDK_NETWORK", e + "");
			if (e instanceof ConnectTimeoutException) {
				success = StatsReporter.ResultType.TIMEOUT;
			} else {
				success = StatsReporter.ResultType.FAILURE;
			}
		} finally {
			// isc or is may still be null if the request failed early, and the exception that
			// causes is swallowed here; with gzip, closing isc also closes is, so the second close
			// repeats it.
			try {
				isc.close();
			} catch (Throwable e) {
			}
			try {
				is.close();
			} catch (Throwable e) {
			}
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		final long timeUsed = System.currentTimeMillis() - timeStart;
		// On failure responseCode stays 0, and timeUsed still covers the whole attempt.
		StatsReporter.report(timeUsed, responseCode, success);
		final long timeEnd = System.currentTimeMillis();
		if (DEBUG)
			Log.d("NEWS_SDK_NETWORK", "fetch end " + timeEnd);
		// timeOut is taken after the stats report; response is null on failure, and the callback
		// runs on the pool thread.
		if (callback != null)
			callback.onFetched(context, timeStart, timeEnd, request, response, success);
	}
}
