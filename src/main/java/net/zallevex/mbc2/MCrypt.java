package net.zallevex.mbc2;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over UTF-8 text with the key and IV the study server shares. Registration
 * sends the results as lower-case hex.
 */
public class MCrypt {

	private static final String KEY = "k7Qm2Vx9Lr4Tz8Wp";
	private static final String IV = "h3Nd6Ys1Bc5Fj0Ge";

	private final SecretKeySpec keyspec;
	private final IvParameterSpec ivspec;

	public MCrypt() {
		keyspec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
		ivspec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A null text (e.g. a device without a Bluetooth address) is encrypted as the empty text.
	 */
	public byte[] encrypt(String text) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
			return cipher.doFinal((text == null ? "" : text)
					.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e, e);
		}
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
