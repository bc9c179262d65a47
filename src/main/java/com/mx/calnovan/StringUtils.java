/*
 * String helpers for the browser UI: highlighting search matches, reducing URLs to their host or
 * file name, quoting for SQL literals and matching URL, e-mail and phone shapes. All are
 * stateless, and the patterns are compiled once as static fields.
 */
package com.mx.calnovan;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import java.util.regex.Pattern;

public final class StringUtils {
	/** Tells a URL typed in the address bar from a search term. */
	public static final Pattern URL_PATTERN = Pattern.compile(
			"^(?:[a-zA-Z][a-zA-Z0-9+.-]*://)?(?:[^\\s/?#@]+@)?(?:localhost|[0-9]{1,3}(?:\\.[0-9]{1,3}){3}|(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,})(?::[0-9]+)?(?:[/?#]\\S*)?$");
	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/**
	 * An optional "+", one leading digit, then 4 to 19 digits or hyphens. For example, "12345"
	 * matches and "1234" is too short.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9][0-9-]{4,19}$");
	/**
	 * The "*" lets the empty string match as well.
	 */
	private static final Pattern EMAIL_CHARS = Pattern.compile("^[A-Za-z0-9._%+@-]*$");

	/**
	 * Marks each case-insensitive occurrence of query in text. A null text gives "", and a null or
	 * empty query gives the text unstyled.
	 */
	public static CharSequence highlight(Context context, String text, String query, int styleRes) {
		if (text == null) {
			return "";
		}
		SpannableString s = new SpannableString(text);
		if (query == null || query.length() == 0) {
			return s;
		}
		String lower = text.toLowerCase();
		String q = query.toLowerCase();
		// Matching runs on lowercased copies, and the spans go on the original text at the same
		// offsets.
		int i = lower.indexOf(q);
		while (i >= 0) {
			// Each match gets a new span instance, because setting an already attached span object
			// again would move it instead of adding a second one.
			s.setSpan(new TextAppearanceSpan(context, styleRes), i, i + q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after the end of the match, so hits never overlap: "aa" in "aaa"
			// marks only offsets 0 to 2.
			i = lower.indexOf(q, i + q.length());
		}
		return s;
	}

	/** scheme://host of a URL, the url itself if it has none. */
	public static String getBaseUrl(String url) {
		Uri uri = Uri.parse(url);
		if (uri.getScheme() == null || uri.getHost() == null) {
			return url;
		}
		return uri.getScheme() + "://" + uri.getHost();
	}

	/** The extension of the URL's last path segment, with its dot, or "". */
	public static String extractSuffix(String url) {
		String name = getFileName(url);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	public static String getFileName(String url) {
		String s = url;
		// The query is cut first, then the fragment. For "a/b.html#x?y" the cut at "?" leaves
		// "a/b.html#x", and the cut at "#" leaves "a/b.html", giving "b.html".
		int q = s.indexOf('?');
		if (q >= 0) {
			s = s.substring(0, q);
		}
		int h = s.indexOf('#');
		if (h >= 0) {
			s = s.substring(0, h);
		}
		// A trailing slash yields "", and with no slash the whole remaining string is returned.
		return s.substring(s.lastIndexOf('/') + 1);
	}

	public static String sanitize(String s) {
		// Doubles single quotes for an SQL string literal ("it's" becomes "it''s"). Null stays
		// null.
		return s == null ? null : s.replace("'", "''");
	}

	public static CharSequence formatText(String text) {
		// Turns the two-character sequence backslash-n into a real line break.
		return text == null ? "" : text.replace("\\n", "\n");
	}

	public static boolean isValid(String email) {
		return isValidEmail(email);
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean isEmail(String s) {
		return isValidEmail(s);
	}

	/** Only the characters an e-mail address may hold (no wide characters). */
	public static boolean isEmailLike(String s) {
		return s != null && EMAIL_CHARS.matcher(s).matches();
	}

	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE_PATTERN.matcher(s).matches();
	}
}
