package com.dalvavo.system;

import com.dalvavo.BaseException;

/**
 * Thrown when a part of the system cannot be configured.
 */
public class ConfigurationException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable e) {
		super(message, e);
	}
}
