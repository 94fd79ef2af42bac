package com.dalvavo.security;

import java.security.AccessControlException;
import java.security.Permission;

/**
 * Exception that is thrown when the user is trying to gain access to
 * a resource to which he has no permission to access.
 */
public class AccessDeniedException extends AccessControlException {

	private static final long serialVersionUID = 1L;

	public AccessDeniedException(String s, Permission p) {
		super(s, p);
	}

	public AccessDeniedException(String s) {
		super(s);
	}
}
