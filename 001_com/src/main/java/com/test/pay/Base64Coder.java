/*
 * Converts between raw bytes and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. Encoding turns each 3-byte group into 4 characters, either as bytes through
 * encode or as chars through encodeToChars, which can also break lines with CRLF. decode and
 * decodeString first drop every character outside the alphabet except '=', then rebuild 3 bytes
 * from each 4-character group, and treat the final group according to its padding. Both directions
 * share lookup tables that the static blocks fill when the class loads, before any method can run.
 */
package com.test.pay;

import java.util.Arrays;

public class Base64Coder {

	/**
	 * Index-to-character table for encodeToChars: position i holds the character for the 6-bit
	 * value i.
	 */
	private static final char[] ALPHABET_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Filled by the first static block with the alphabet position of each character, -1 for all
	 * others, and 0 for '='.
	 */
	private static final int[] DECODE_TABLE = new int[256];

	/**
	 * Output length is 4 per started 3-byte group, e.g. 4 input bytes give (4/3+1)*4 = 8 bytes,
	 * the last two being '='. A null array throws NullPointerException, and an empty one gives an
	 * empty result.
	 */
	public static byte[] encode(byte[] data) {
		byte[] retList = null;
		final int len = data.length;
		int encode_len;
		// offset is the 0, 1 or 2 bytes left after the last full group; they are encoded after the
		// loop into the fixed last four positions of the output.
		int offset = len % 3;
		if (offset == 0) {
			encode_len = data.length * 4 / 3;
		} else {
			encode_len = (data.length / 3 + 1) * 4;
		}
		retList = new byte[encode_len];
		int stop = len - offset;
		int i, index, o1, o2, o3;
		index = 0;
		i = 0;
		while (i < stop) {
			o1 = data[i++] & 0xff;
			o2 = data[i++] & 0xff;
			o3 = data[i++] & 0xff;
			// Each full group splits its 24 bits into four 6-bit indices. Example: 'M','a','n'
			// (77, 97, 110) give indices 19, 22, 5, 46, that is "TWFu".
			retList[index++] = ALPHABET_BYTES[(o1 >>> 2) & 0x3f];
			retList[index++] = ALPHABET_BYTES[((o1 << 4) | (o2 >>> 4)) & 0x3f];
			retList[index++] = ALPHABET_BYTES[((o2 << 2) | (o3 >>> 6)) & 0x3f];
			retList[index++] = ALPHABET_BYTES[o3 & 0x3f];
		}
		switch (offset) {
		case 2:
			o1 = data[len - 2] & 0xff;
			o2 = data[len - 1] & 0xff;
			retList[retList.length - 4] = ALPHABET_BYTES[(o1 >>> 2) & 0x3f];
			retList[retList.length - 3] = ALPHABET_BYTES[((o1 << 4) | (o2 >>> 4)) & 0x3f];
			// With two trailing bytes only 16 bits exist, so the third index holds o2's low 4 bits
			// shifted up and one '=' fills the fourth position.
			retList[retList.length - 2] = ALPHABET_BYTES[((o2 << 2)) & 0x3f];
			retList[retList.length - 1] = '=';
			break;
		case 1:
			o1 = data[len - 1] & 0xff;
			retList[retList.length - 4] = ALPHABET_BYTES[(o1 >>> 2) & 0x3f];
			retList[retList.length - 3] = ALPHABET_BYTES[((o1 << 4)) & 0x3f];
			retList[retList.length - 2] = '=';
			retList[retList.length - 1] = '=';
			break;
		}
		return retList;
	}

	/**
	 * The stripped input must be whole 4-character groups of at least 2 characters; shorter input
	 * throws ArrayIndexOutOfBoundsException. CR, LF and other non-alphabet bytes are dropped
	 * first, so line-broken output from encodeToChars decodes too.
	 */
	public static byte[] decode(byte[] data) {
		byte[] retList = null;
		data = stripNonBase64Bytes(data);
		// Two '=' mean the last group holds one byte, one '=' means two; e.g. "TQ==" gives
		// ((4/4)-1)*3+1 = 1 byte.
		if (data[data.length - 2] == 61) {// '='
			retList = new byte[(((data.length / 4) - 1) * 3) + 1];
		} else if (data[data.length - 1] == 61) {// '='
			retList = new byte[(((data.length / 4) - 1) * 3) + 2];
		} else {
			retList = new byte[((data.length / 4)) * 3];
		}
		byte b1, b2, b3, b4;
		int index = 0;
		// The loop stops before the last group, whose byte count depends on its padding; that
		// group is written after the loop at the end of the result.
		for (int i = 0; i < data.length - 4; i += 4) {
			b1 = DECODE_BYTES[data[i]];
			b2 = DECODE_BYTES[data[i + 1]];
			b3 = DECODE_BYTES[data[i + 2]];
			b4 = DECODE_BYTES[data[i + 3]];
			// The shifts work in int and the byte cast keeps the low 8 bits, joining neighbouring
			// 6-bit values across byte boundaries.
			retList[index++] = (byte) ((b1 << 2) | (b2 >> 4));
			retList[index++] = (byte) ((b2 << 4) | (b3 >> 2));
			retList[index++] = (byte) ((b3 << 6) | (b4));
		}
		if (data[data.length - 2] == 61) {// '='
			b1 = DECODE_BYTES[data[data.length - 4]];
			b2 = DECODE_BYTES[data[data.length - 3]];
			// For "TQ==": 'T' is 19 and 'Q' is 16, so (19<<2)|(16>>4) = 76|1 = 77, the byte 'M'.
			retList[retList.length - 1] = (byte) ((b1 << 2) | (b2 >> 4));
		} else if (data[data.length - 1] == 61) {// '='
			b1 = DECODE_BYTES[data[data.length - 4]];
			b2 = DECODE_BYTES[data[data.length - 3]];
			b3 = DECODE_BYTES[data[data.length - 2]];
			retList[retList.length - 2] = (byte) ((b1 << 2) | (b2 >> 4));
			retList[retList.length - 1] = (byte) ((b2 << 4) | (b3 >> 2));
		} else {
			b1 = DECODE_BYTES[data[data.length - 4]];
			b2 = DECODE_BYTES[data[data.length - 3]];
			b3 = DECODE_BYTES[data[data.length - 2]];
			b4 = DECODE_BYTES[data[data.length - 1]];
			retList[retList.length - 3] = (byte) ((b1 << 2) | (b2 >> 4));
			retList[retList.length - 2] = (byte) ((b2 << 4) | (b3 >> 2));
			retList[retList.length - 1] = (byte) ((b3 << 6) | (b4));
		}
		return retList;
	}

	/**
	 * Same steps as decode, reading the chars of a String instead of bytes, with the same length
	 * precondition.
	 */
	public static byte[] decodeString(String s) {
		byte[] retList = null;
		s = stripNonBase64Chars(s);
		if (s.charAt(s.length() - 2) == '=') {
			retList = new byte[(((s.length() / 4) - 1) * 3) + 1];
		} else if (s.charAt(s.length() - 1) == '=') {
			retList = new byte[(((s.length() / 4) - 1) * 3) + 2];
		} else {
			retList = new byte[((s.length() / 4)) * 3];
		}
		byte b1, b2, b3, b4;
		int index = 0;
		for (int i = 0; i < s.length() - 4; i += 4) {
			b1 = DECODE_BYTES[s.charAt(i)];
			b2 = DECODE_BYTES[s.charAt(i + 1)];
			b3 = DECODE_BYTES[s.charAt(i + 2)];
			b4 = DECODE_BYTES[s.charAt(i + 3)];
			retList[index++] = (byte) ((b1 << 2) | (b2 >> 4));
			retList[index++] = (byte) ((b2 << 4) | (b3 >> 2));
			retList[index++] = (byte) ((b3 << 6) | (b4));
		}
		if (s.charAt(s.length() - 2) == '=') {
			b1 = DECODE_BYTES[s.charAt(s.length() - 4)];
			b2 = DECODE_BYTES[s.charAt(s.length() - 3)];
			retList[retList.length - 1] = (byte) ((b1 << 2) | (b2 >> 4));
		} else if (s.charAt(s.length() - 1) == '=') {
			b1 = DECODE_BYTES[s.charAt(s.length() - 4)];
			b2 = DECODE_BYTES[s.charAt(s.length() - 3)];
			b3 = DECODE_BYTES[s.charAt(s.length() - 2)];
			retList[retList.length - 2] = (byte) ((b1 << 2) | (b2 >> 4));
			retList[retList.length - 1] = (byte) ((b2 << 4) | (b3 >> 2));
		} else {
			b1 = DECODE_BYTES[s.charAt(s.length() - 4)];
			b2 = DECODE_BYTES[s.charAt(s.length() - 3)];
			b3 = DECODE_BYTES[s.charAt(s.length() - 2)];
			b4 = DECODE_BYTES[s.charAt(s.length() - 1)];
			retList[retList.length - 3] = (byte) ((b1 << 2) | (b2 >> 4));
			retList[retList.length - 2] = (byte) ((b2 << 4) | (b3 >> 2));
			retList[retList.length - 1] = (byte) ((b3 << 6) | (b4));
		}
		return retList;
	}

	/**
	 * Copies accepted bytes to the front of a scratch array, then trims it to the count kept; if
	 * nothing is accepted the result is empty.
	 */
	private static byte[] stripNonBase64Bytes(byte[] data) {
		byte[] retList = new byte[data.length];
		int index = 0;
		for (int i = 0; i < data.length; i++) {
			if (isBase64Byte(data[i])) {
				retList[index++] = data[i];
			}
		}
		byte[] b = new byte[index];
		System.arraycopy(retList, 0, b, 0, index);
		return b;
	}

	private static String stripNonBase64Chars(String s) {
		StringBuffer sb = new StringBuffer();
		int len = s.length();
		for (int i = 0; i < len; i++) {
			// Chars above 127 fail the test's range check.
			if (isBase64Byte(s.charAt(i))) {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Accepts '=' and any value 0–127 that DECODE_BYTES maps to 0–63. The range test comes first,
	 * so the table index stays inside its 128 entries and negative bytes (0x80 and up) are
	 * rejected.
	 */
	private static boolean isBase64Byte(int b) {
		if (b == 61) {// '='
			return true;
		} else if ((b < 0) || (b >= 128)) {
			return false;
		} else {
			if (DECODE_BYTES[b] == -1) {
				return false;
			}
		}
		return true;
	}

	static {

		Arrays.fill(DECODE_TABLE, -1);
		for (int i = 0, iS = ALPHABET_CHARS.length; i < iS; i++) {
			DECODE_TABLE[ALPHABET_CHARS[i]] = i;
		}

		// Account for '=' padding
		DECODE_TABLE['='] = 0;

	}

	// "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final byte[] ALPHABET_BYTES = { 0x41, 0x42, 0x43, 0x44,
			0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f,
			0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a,
			0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x6b,
			0x6c, 0x6d, 0x6e, 0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76,
			0x77, 0x78, 0x79, 0x7a, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36,
			0x37, 0x38, 0x39, 0x2b, 0x2f };

	/**
	 * Reverse lookup for 7-bit codes: 0–63 for alphabet characters and -1 for everything else, '='
	 * included. The decoders read it for non-padding positions only, and isBase64Byte filters with
	 * it.
	 */
	private static final byte[] DECODE_BYTES = new byte[128];

	static {
		// Mark every character as invalid
		for (int i = 0; i < 128; i++) {
			DECODE_BYTES[i] = -1;
		}
		// 'A' to 'Z'
		for (int i = 'A'; i <= 'Z'; i++) {
			// Subtracting each range's first code and adding its start index gives 'A'=0, 'a'=26,
			// '0'=52.
			DECODE_BYTES[i] = (byte) (i - 65);
		}
		// 'a' to 'z'
		for (int i = 'a'; i <= 'z'; i++) {
			DECODE_BYTES[i] = (byte) (i - 97 + 26);
		}
		// '0' to '9'
		for (int i = '0'; i <= '9'; i++) {
			DECODE_BYTES[i] = (byte) (i - 48 + 52);
		}
		// '+' and '/'
		DECODE_BYTES['+'] = 62;
		DECODE_BYTES['/'] = 63;
	}

	public static final String encodeToString(byte[] binaryData,
			boolean isChunked) {
		return new String(encodeToChars(binaryData, isChunked));
	}

	/**
	 * A null or empty array gives an empty char array. With isChunked, CR LF follows each 76
	 * output characters but never ends the last line.
	 */
	public static final char[] encodeToChars(byte[] binaryData,
			boolean isChunked) {
		int lengthDataBits = binaryData == null ? 0 : binaryData.length;
		if (lengthDataBits == 0) {
			return new char[0];
		}

		int tripletsLength = lengthDataBits / 3 * 3;
		// numberQuartet counts output characters (groups times 4). Chunking adds two per full
		// 76-character line before the last, e.g. 80 characters get (79/76)<<1 = 2 extra, while
		// exactly 76 get none.
		int numberQuartet = (lengthDataBits - 1) / 3 + 1 << 2;
		int encodedLength = numberQuartet + (isChunked ? (numberQuartet - 1) / 76 << 1 : 0);
		char encodedData[] = new char[encodedLength];
		int lineQuartets = 0;
		int encodedIndex = 0;
		int dataIndex = 0;
		while (dataIndex < tripletsLength) {
			// Packs three bytes into a 24-bit int that is read out as four 6-bit indices from the
			// top.
			int bits = (binaryData[dataIndex++] & 0xff) << 16
					| (binaryData[dataIndex++] & 0xff) << 8
					| binaryData[dataIndex++] & 0xff;
			encodedData[encodedIndex++] = ALPHABET_CHARS[bits >>> 18 & 0x3f];
			encodedData[encodedIndex++] = ALPHABET_CHARS[bits >>> 12 & 0x3f];
			encodedData[encodedIndex++] = ALPHABET_CHARS[bits >>> 6 & 0x3f];
			encodedData[encodedIndex++] = ALPHABET_CHARS[bits & 0x3f];
			// CRLF after every 19 quartets (76 characters)
			if (isChunked && ++lineQuartets == 19 && encodedIndex < encodedLength - 2) {
				encodedData[encodedIndex++] = '\r';
				encodedData[encodedIndex++] = '\n';
				lineQuartets = 0;
			}
		}

		int fewerThan24bits = lengthDataBits - tripletsLength;
		if (fewerThan24bits > 0) {
			// The leftover bytes sit at bits 10–17 and 2–9, so shifting by 12 and 6 and masking
			// yields the indices. One byte 77 gives bits 78848, then indices 19 and 16, so "TQ==".
			int bits = (binaryData[tripletsLength] & 0xff) << 10
					| (fewerThan24bits == 2 ? (binaryData[lengthDataBits - 1] & 0xff) << 2 : 0);
			encodedData[encodedLength - 4] = ALPHABET_CHARS[bits >> 12];
			encodedData[encodedLength - 3] = ALPHABET_CHARS[bits >>> 6 & 0x3f];
			encodedData[encodedLength - 2] = fewerThan24bits == 2 ? ALPHABET_CHARS[bits & 0x3f] : '=';
			encodedData[encodedLength - 1] = '=';
		}
		return encodedData;
	}
}
