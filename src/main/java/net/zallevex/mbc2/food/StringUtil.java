package net.zallevex.mbc2.food;

import java.security.SecureRandom;

public class StringUtil {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A random key of len letters and digits (recipe keys and food record keys).
	 */
	public static String randomString(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		return sb.toString();
	}
}
