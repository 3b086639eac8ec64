/*
 * Turns an HTML fragment into trimmed plain text with Android's Html parser and maps null to an
 * empty string.
 */
package com.lorrazo.NZHGD.util;

import android.text.Html;

/**
 * Plain text of an HTML fragment: tags dropped, entities decoded.
 */
public class HtmlToText {

	public static String html2Text(String html) {
		if (html == null) {
			return "";
		}
		return Html.fromHtml(html).toString().trim();
	}
}
