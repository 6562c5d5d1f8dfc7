/*
 * Static, stateless string helpers: Base64 for outgoing credentials, escaping and unescaping for
 * the SOAP body, and accent folding for search.
 */
package pt.brileza.android.gestechtransport.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Text helpers for the web service calls and the search filters.
 */
public class Utils {

	/**
	 * Encodes the key and the licence as the service expects them to travel; null stays null.
	 */
	public static String betterEncode(String value) {
		if (value == null)
			return null;
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Turns the escaped result of a SOAP reply back into markup; null stays null.
	 */
	public static String normalizeToXML(String response) {
		if (response == null)
			return null;
		// &amp; is undone last, so a doubly escaped &amp;lt; ends as the text &lt; rather than as
		// '<'.
		return response.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#xD;", "").replace("&amp;", "&");
	}

	/**
	 * Escapes a free text, such as notes, so that it can stand inside the request XML.
	 */
	public static String normalizeHTMLtoSend(String text) {
		if (text == null)
			return "";
		// & goes first, or the & of each &lt; or &gt; just added would be escaped again; null
		// gives an empty string, not null.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Lower case without accents, for comparing search filters.
	 */
	public static String normalizeStringAndLower(String text) {
		// NFD splits 'ç' into 'c' plus a combining mark that \p{M} removes, so 'Ação' becomes
		// 'acao'.
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}
}
