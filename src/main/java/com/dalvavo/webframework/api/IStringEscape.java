/*
 * Escapes strings for HTML or JavaScript output; Input uses the HTML form for field values.
 */
package com.dalvavo.webframework.api;

public interface IStringEscape {
	String escapeHtml(String input);

	String escapeJavascript(String input);
}
