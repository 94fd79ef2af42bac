/*
 * The framework's general exception type. It adds message texts read once from the Messages bundle
 * at class load, and a constructor that adds the cause's text to the message.
 */
package com.dalvavo.webframework;

import com.dalvavo.BaseException;

/**
 * This class represents a generic framework exception
 */
public class FrameworkException extends BaseException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each constant is looked up by its key when the class initializes, so every later use sees
	 * the same text.
	 */
	public static final String MESSAGE_CMD_NOT_SUPPORTED = Messages.getString("FrameworkException.0"); //$NON-NLS-1$
	public static final String MESSAGE_CMD_NOT_IMPLEMENTED = Messages.getString("FrameworkException.1"); //$NON-NLS-1$
	public static final String MESSAGE_MISSING_REQUIRED_PARAMETER = Messages.getString("FrameworkException.2"); //$NON-NLS-1$
	public static final String MESSAGE_CMD_NOT_ACCESSIBLE = Messages.getString("FrameworkException.3"); //$NON-NLS-1$
	public static final String MESSAGE_VIEW_CMD_URL_IS_NULL = Messages.getString("FrameworkException.4"); //$NON-NLS-1$
	public static final String MESSAGE_VIEW_CMD_IS_NULL = Messages.getString("FrameworkException.5"); //$NON-NLS-1$
	public static final String MESSAGE_CANNOT_CONFIGURE_FRAMEWORK_SERVICES = Messages.getString("FrameworkException.6"); //$NON-NLS-1$

	public FrameworkException() {
		super();
	}

	public FrameworkException(String message) {
		super(message);
	}

	public FrameworkException(String message, Throwable e) {
		// For example, the message "Cannot configure" with the cause IOException("disk") gives
		// "Cannot configure. Internal error:java.io.IOException: disk".
		super(message + ". Internal error:" + e, e);
	}
}
