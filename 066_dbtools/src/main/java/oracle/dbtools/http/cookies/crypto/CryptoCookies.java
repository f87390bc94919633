/*
 * Stores name/value pairs in a cookie as URL-encoded text, Base64url-encoded, then a dot and an
 * HMAC-SHA256 of that text under a random key. get() recomputes the HMAC and returns the pairs
 * only when it matches. The key is made once when the class loads and is kept only in memory, so
 * cookies signed before a restart, or by another process, fail the check.
 */
package oracle.dbtools.http.cookies.crypto;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.common.util.MultiAssociativeArrays;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.http.cookies.HttpCookie;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Cookies whose value (name/value pairs) is signed with a key of the server's process, so that a
 * value the client altered or made is not read back.
 */
@Provides
public class CryptoCookies {
	public CryptoCookies() {
	}

	public void add(final HttpServletResponse response, final String name, final MultiAssociativeArray<String, String> values) {
		final StringBuilder text = new StringBuilder();
		for (final Pair<String, String> pair : values.values()) {
			// Pairs with a null value are left out, so get() never returns them.
			if (pair.second() != null) {
				// Encoding each side escapes any & or = inside names and values; pairs (a, "1 2")
				// and (b, "x") give "a=1+2&b=x".
				text.append(text.length() == 0 ? "" : "&").append(encode(pair.first())).append('=').append(encode(pair.second()));
			}
		}
		// Unpadded Base64url has no dot, so the last dot of the cookie value always separates
		// payload from signature.
		final String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8));
		new HttpCookies().cookie(name).value(payload + "." + sign(payload)).build().add(response);
	}

	/** @return the values of the request's cookie of that name, or null if it is missing or not signed here */
	public MultiAssociativeArray<String, String> get(final HttpServletRequest request, final String name) {
		final HttpCookie cookie = new HttpCookies().cookie(request, name);
		// A missing cookie and a value with no dot both end up with dot -1.
		final int dot = cookie == null ? -1 : cookie.value().lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		final String payload = cookie.value().substring(0, dot);
		// MessageDigest.isEqual compares the whole arrays without stopping at the first
		// difference; the payload is decoded only after this check passes.
		if (!MessageDigest.isEqual(sign(payload).getBytes(StandardCharsets.US_ASCII),
				cookie.value().substring(dot + 1).getBytes(StandardCharsets.US_ASCII))) {
			return null;
		}
		final MultiAssociativeArrays.Builder<String, String> values = MultiAssociativeArrays.builder();
		for (final String pair : new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8).split("&")) {
			final int eq = pair.indexOf('=');
			// Pieces with no '=' or an empty name are skipped; an empty payload splits into one
			// empty piece and gives no pairs.
			if (eq > 0) {
				values.add(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
		return values.build();
	}

	private static String sign(final String payload) {
		try {
			// A new Mac on each call, since Mac instances are not thread-safe and one instance of
			// this class can serve concurrent requests.
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
			// The payload is Base64url text, so its US-ASCII bytes represent it exactly.
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.US_ASCII)));
		} catch (final GeneralSecurityException e) {
			// Every Java platform is required to provide HmacSHA256.
			throw new IllegalStateException(e);
		}
	}

	private static String encode(final String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static String decode(final String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	/**
	 * 32 bytes from SecureRandom; being static, one key serves every instance in the class loader.
	 */
	private static final byte[] KEY = new SecureRandom().generateSeed(32);
}
