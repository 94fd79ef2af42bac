/*
 * Stand-in for the access control list API that Java 17 no longer ships (java.security.acl and
 * sun.security.acl): only the members the console's SecurityManager calls.
 */
package sun.security.acl;

import java.security.Principal;

/**
 * A principal known by its name.
 */
public class PrincipalImpl implements Principal {

	private final String name_;

	public PrincipalImpl(String name) {
		name_ = name;
	}

	@Override
	public String getName() {
		return name_;
	}
}
