package com.evtator.smartpark_as.utils;

import java.security.MessageDigest;

/**
 * Returns the MD5 of a string's bytes, in the platform default charset, as lowercase hex. One
 * MessageDigest is shared, and digest calls are serialized on the class lock because the instance
 * keeps state between updates.
 */
public class Md5Util {

	private static MessageDigest md5 = null;

	static {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	public static String getMd5(String data) {
		byte[] result;
		synchronized (Md5Util.class) {
			result = md5.digest(data.getBytes());
		}
		StringBuilder sb = new StringBuilder(40);
		for (byte b : result) {
			int resultInt = b & 0xff;
			// A zero high nibble makes toHexString give one digit, e.g. 10 becomes "a". The
			// leading "0" keeps every byte at two digits and the result at 32 characters.
			if (resultInt >> 4 == 0) {
				sb.append("0").append(Integer.toHexString(resultInt));
			} else {
				sb.append(Integer.toHexString(resultInt));
			}
		}
		return sb.toString();
	}
}
