package com.dalvavo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base checked exception of the Dalvavo libraries.
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable e) {
		super(message, e);
	}

	/**
	 * @return the stack trace of the given throwable as text
	 */
	public static String stackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * @return the stack trace of this exception as text
	 */
	public String instanceStackTrace() {
		return stackTrace(this);
	}
}
