package oracle.dbtools.common.util;

/**
 * Base64 text of bytes (RFC 4648).
 */
public final class Base64 {
	private Base64() {
	}

	public static byte[] base64ToByteArray(final String text) {
		return java.util.Base64.getDecoder().decode(text);
	}

	public static String byteArrayToBase64(final byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
