package com.dalvavo.system;

import com.dalvavo.BaseException;

/**
 * Thrown when ServiceLocator cannot find or make a service.
 */
public class ServiceLocatorException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ServiceLocatorException(String message) {
		super(message);
	}

	public ServiceLocatorException(String message, Throwable e) {
		super(message, e);
	}
}
