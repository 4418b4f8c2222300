/*
 * A static pair of conversions with no state: text goes to Base64, and Base64 goes back to text.
 */
package com.app.anbox.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Body encoding of the /client services: Base64 (standard alphabet, no line breaks) of the
 * UTF-8 text, both ways.
 */
public class SecurityTool {

	public static String encodeStatic(String str) {
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decodeStatic(String str) {
		// Decoding goes through the DEFAULT flag, which accepts line breaks. Bytes that are not
		// valid UTF-8 become replacement characters instead of failing.
		return new String(com.app.base64.Base64.decode(str), StandardCharsets.UTF_8);
	}
}
