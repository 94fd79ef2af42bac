/*
 * Tests the framework's escaping: Input must render a read-write text area with its value
 * HTML-escaped, and StringEscape must escape JavaScript quotes and backslashes.
 */
package com.dalvavo.webframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvavo.webframework.gui.Input;
import com.dalvavo.webframework.gui.property.FieldProperty;

import org.junit.Test;

public class WebFrameworkTest {

	@Test
	public void textAreaFieldsEscapeTheirValueForWritingAndReading() throws Exception {
		// Loads and initialises StringEscape before Input renders.
		Class.forName(StringEscape.class.getName());
		FieldProperty property = new FieldProperty();
		property.setId("notes");
		property.setValueItem("<b>bold</b></textarea>");
		property.setDisplayMode(FieldProperty.DISPLAY_MODE_READWRITE);
		property.setIsTextAreaFlag(true);

		String html = new Input().InputTag(property);

		assertFalse(html, html.contains("<b>"));
		// The value's own closing tag must be escaped, leaving a single real one.
		assertFalse(html, html.contains("</textarea></textarea>"));
		assertTrue(html, html.contains("&lt;b&gt;bold&lt;/b&gt;&lt;/textarea&gt;</textarea>"));
	}

	@Test
	public void javascriptEscapeEscapesASingleQuote() {
		// Each special character gains a backslash: it's becomes it\'s, "q" becomes \"q\", \
		// becomes \\.
		assertEquals("it\\'s \\\"q\\\" \\\\", new StringEscape().escapeJavascript("it's \"q\" \\"));
	}
}
