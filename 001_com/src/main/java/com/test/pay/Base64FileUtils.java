/*
 * File and string helpers that pass bytes to Base64Coder. A file at a path is read fully into
 * memory and encoded to a String, or a Base64 String is decoded and written to a path.
 */
package com.test.pay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64FileUtils {

	private final static int BUFFER_SIZE = 1024;

	public static byte[] decodeBase64(String fileBase64) throws Exception {
		// getBytes uses the platform default charset, which keeps Base64 characters as single
		// bytes in ASCII-compatible charsets.
		byte[] bytes = fileBase64.getBytes();
		return Base64Coder.decode(bytes);
	}

	public static String encodeBase64String(byte[] fileBytes) throws Exception {
		byte[] bytes = Base64Coder.encode(fileBytes);
		return new String(bytes);
	}

	public static String encodeFileBase64(String filepath) throws Exception {
		byte[] bytes = readFileBytes(filepath);
		return encodeBase64String(bytes);
	}

	public static void decodeToFile(String filepath, String base64)
			throws Exception {
		byte[] bytes = decodeBase64(base64);
		writeFileBytes(bytes, filepath);
	}

	/**
	 * A missing path gives an empty array rather than an exception; otherwise the file is copied
	 * into memory 1024 bytes at a time.
	 */
	public static byte[] readFileBytes(String filename) throws Exception {
		byte[] buffer = new byte[] {};
		File file = new File(filename);
		if (file.exists()) {
			FileInputStream stream = new FileInputStream(file);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(2048);
			try {
				byte[] b = new byte[BUFFER_SIZE];
				int n;
				while ((n = stream.read(b)) != -1) {
					outputStream.write(b, 0, n);
					outputStream.flush();
				}
				outputStream.close();
			} finally {
				stream.close();
			}
			buffer = outputStream.toByteArray();
			return buffer;
		}
		return buffer;
	}

	public static void writeFileBytes(byte[] bytes, String filepath)
			throws Exception {
		InputStream in = new ByteArrayInputStream(bytes);
		File file = new File(filepath);
		// Missing parent directories are created first; FileOutputStream then overwrites any
		// existing file from its start.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] b = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
				out.flush();
			}
		} finally {
			out.close();
		}
		in.close();
	}

}
