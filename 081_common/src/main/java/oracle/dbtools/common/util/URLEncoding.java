/*
 * Form-encodes and decodes text in UTF-8 through the JDK's URLEncoder and URLDecoder.
 */
package oracle.dbtools.common.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * application/x-www-form-urlencoded encoding of text, in UTF-8.
 */
public final class URLEncoding {
	private URLEncoding() {
	}

	public static String decode(final String text) {
		// A malformed percent escape makes the decoder throw IllegalArgumentException.
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	public static String encode(final String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
