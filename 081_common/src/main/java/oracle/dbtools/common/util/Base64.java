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

	/**
	 * The base64 text of bytes that is safe in a URL or a file name: the URL alphabet of RFC 4648,
	 * without padding.
	 */
	public static String byteArrayToSafeBase64(final byte[] bytes) {
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/**
	 * Reads text made by {@link #byteArrayToSafeBase64(byte[])}.
	 * @throws IllegalArgumentException when the text is not such base64
	 */
	public static byte[] safeBase64ToByteArray(final String text) {
		return java.util.Base64.getUrlDecoder().decode(text);
	}
}
