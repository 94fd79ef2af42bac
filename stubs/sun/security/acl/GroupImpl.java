/*
 * Stand-in for the access control list API that Java 17 no longer ships (java.security.acl and
 * sun.security.acl): only the members the console's SecurityManager calls.
 */
package sun.security.acl;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A named group of principals.
 */
public class GroupImpl extends PrincipalImpl {

	private final Collection<Principal> members_ = new ArrayList<Principal>();

	public GroupImpl(String name) {
		super(name);
	}

	public boolean addMember(Principal user) {
		return members_.add(user);
	}

	public boolean isMember(Principal member) {
		return members_.contains(member);
	}
}
