/*
 * Sends simple HTTP GET and POST requests with HttpURLConnection and returns the whole response
 * body as a byte array, or null when the request cannot be made or read. Both requests pump the
 * response through copyStream into an in-memory buffer, and each disconnects in a finally block
 * once the body has been read.
 */
package com.braderio.m9ikandian.network.discovery;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
	private static final int BUFFER_SIZE = 4096;
	
	public static byte[] post(String stringUrl, String stringData) {
			byte[] result = null;
		try {
			if(stringUrl != null && stringUrl.length() != 0){
				HttpURLConnection urlConnection = (HttpURLConnection) (new URL(stringUrl).openConnection());
				// Output must be enabled before connect(), because HttpURLConnection rejects this
				// setting on a connection that is already connected.
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				try {
					OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
					if(stringData != null){
						writer.write(stringData);
					}
					// Closing the writer flushes the body and ends the request, so the response
					// can then be read.
					writer.close();
					InputStream inputStream = urlConnection.getInputStream();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					BufferedOutputStream bufferedOutput = new BufferedOutputStream(output,BUFFER_SIZE);
					copyStream(inputStream, bufferedOutput);
					bufferedOutput.flush();
					result = output.toByteArray();
				} finally {
					urlConnection.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null for a null or empty URL, or when any exception was caught and printed.
		return result;
	}

	public static byte[] get(String stringUrl) {
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) (new URL(
					stringUrl).openConnection());
			urlConnection.connect();

			try {
				InputStream inputStream = urlConnection.getInputStream();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				BufferedOutputStream bufferOutputStream = new BufferedOutputStream(
						outputStream, BUFFER_SIZE);
				copyStream(inputStream, bufferOutputStream);
				bufferOutputStream.flush();
				return outputStream.toByteArray();

			} finally {
				urlConnection.disconnect();
			}

		} catch (Exception e) {
			// Unlike post, failures here are not logged.
			return null;
		}

	}

	public static void copyStream(InputStream inputStream,
			OutputStream bufferOutputStream) throws IOException {
		// Copies in 4096-byte chunks until read returns -1; neither stream is closed here, so
		// callers own both.
		byte data[] = new byte[BUFFER_SIZE];
		int nBytes;

		while ((nBytes = inputStream.read(data)) != -1) {
			bufferOutputStream.write(data, 0, nBytes);
		}

	}

}
