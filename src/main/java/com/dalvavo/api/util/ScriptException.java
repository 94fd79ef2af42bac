package com.dalvavo.api.util;

import com.dalvavo.BaseException;

/**
 * Thrown when a script cannot be loaded or evaluated; wraps the script engine's error.
 */
public class ScriptException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ScriptException(Throwable e) {
		super(e.toString(), e);
	}
}
