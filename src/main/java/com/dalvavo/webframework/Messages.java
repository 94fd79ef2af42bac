package com.dalvavo.webframework;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the webframework package, read from the messages bundle beside this class.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.dalvavo.webframework.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @return the text for the key, or "!key!" when the bundle has no such key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
