package com.dalvavo.webframework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides access to views. 
 * 
 * A view is a file, command that resides on the server side.
 * 
 * 
 */
public class Views {
	
	private static Collection<ResourceBundle> RESOURCE_BUNDLES = new ArrayList<ResourceBundle>();

	public static void config(String configFile) {
		ResourceBundle resourceBundle = ResourceBundle.getBundle(configFile);
		RESOURCE_BUNDLES.add(resourceBundle);
	}
	

	private Views() {
		// not to be instantiated
	}

	/**
	 * Returns the view file pointed by key
	 * 
	 * @param key - a key in a property file
	 *            (usually, for views.properties) 
	 * @return The view path associated with the key.
	 *         On missing keys a descriptive message is returned that
	 *         starts and ends with an exclamation mark(!).
	 *         For example if a message located in views.properties is:
	 *         KEY="/hello.jsp", then <br>
	 *           - View.getView(KEY) returns the view path "/hello.jsp" <br>
	 *           - View.getView("not a defined key") returns the string "!not a defined key!"
	 */
	public static String getView(String key) {
		if (key == null) {
			throw new IllegalArgumentException("View key cannot be null!");
		}

		for (ResourceBundle resourceBundle : RESOURCE_BUNDLES) {
			try {
				return resourceBundle.getString(key);
			} catch(MissingResourceException e) {
				// Not found - continue
			}
		}
		
		return "!" + key + "!";
	}
}
