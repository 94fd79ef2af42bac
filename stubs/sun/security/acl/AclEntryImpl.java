/*
 * Stand-in for the access control list API that Java 17 no longer ships (java.security.acl and
 * sun.security.acl): only the members the console's SecurityManager calls.
 */
package sun.security.acl;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

/**
 * The permissions granted to one principal.
 */
public class AclEntryImpl implements AclEntry {

	private final Principal principal_;
	private final Set<Permission> permissions_ = new HashSet<Permission>();

	public AclEntryImpl(Principal principal) {
		principal_ = principal;
	}

	@Override
	public Principal getPrincipal() {
		return principal_;
	}

	@Override
	public boolean addPermission(Permission permission) {
		return permissions_.add(permission);
	}

	@Override
	public boolean checkPermission(Permission permission) {
		return permissions_.contains(permission);
	}
}
