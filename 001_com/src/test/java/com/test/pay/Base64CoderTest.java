/*
 * Checks Base64Coder and Base64FileUtils against java.util.Base64. Plain and MIME-chunked output
 * must match the JDK's exactly and decode back. A chunked string written to a file must read back
 * and re-encode as unbroken Base64.
 */
package com.test.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Base64CoderTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] bytes(int length) {
		byte[] data = new byte[length];
		// The value wraps to a byte: for example, i = 7 gives 270, which is stored as 14.
		for(int i = 0; i < length; i++) data[i] = (byte)(i * 37 + 11);
		return data;
	}

	@Test
	public void roundTripsWithAndWithoutLineBreaks() {
		// Lengths 1 to 120 cover all three padding cases. Lengths past 57 bytes (76 characters)
		// also cross the MIME line break.
		for(int length = 1; length <= 120; length++) {
			byte[] data = bytes(length);
			String plain = Base64.getEncoder().encodeToString(data);
			assertEquals(plain, new String(Base64Coder.encode(data), StandardCharsets.US_ASCII));
			assertEquals(plain, Base64Coder.encodeToString(data, false));
			assertArrayEquals(data, Base64Coder.decode(plain.getBytes(StandardCharsets.US_ASCII)));

			String chunked = Base64Coder.encodeToString(data, true);
			assertEquals(Base64.getMimeEncoder().encodeToString(data), chunked);
			assertArrayEquals(data, Base64Coder.decodeString(chunked));
		}
	}

	@Test
	public void decodesToAFileAndReadsItBack() throws Exception {
		byte[] data = bytes(3000);
		String path = new File(folder.getRoot(), "sub/order.bin").getPath();
		// The parent folder "sub" does not exist yet, so decodeToFile has to create it.
		Base64FileUtils.decodeToFile(path, Base64.getMimeEncoder().encodeToString(data));
		assertArrayEquals(data, Base64FileUtils.readFileBytes(path));
		assertEquals(Base64.getEncoder().encodeToString(data), Base64FileUtils.encodeFileBase64(path));
		// A missing file encodes to the empty string.
		assertEquals("", Base64FileUtils.encodeFileBase64(new File(folder.getRoot(), "none").getPath()));
	}
}
