package com.dalvavo.webframework.config;

/**
 * This maintains all configuration information for the framework.
 */
public class Settings {
	/** The web framework prefix */
	public static final String PREFIX = "com.dalvavo.webframework";
	
	/** The name of the web framework logger */
	public static String LOGGER_NAME = PREFIX;
}
