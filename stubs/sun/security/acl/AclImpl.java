/*
 * Stand-in for the access control list API that Java 17 no longer ships (java.security.acl and
 * sun.security.acl): only the members the console's SecurityManager calls.
 */
package sun.security.acl;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An access control list. A permission is granted when an entry for the principal, or for a group
 * that has the principal as a member, holds it.
 */
public class AclImpl implements Acl {

	private final Collection<AclEntry> entries_ = new ArrayList<AclEntry>();

	public AclImpl(Principal owner, String name) {
	}

	@Override
	public boolean addEntry(Principal caller, AclEntry entry) {
		return entries_.add(entry);
	}

	@Override
	public boolean checkPermission(Principal principal, Permission permission) {
		if (permission == null) {
			return false;
		}
		for (AclEntry entry : entries_) {
			Principal holder = entry.getPrincipal();
			boolean applies = holder.equals(principal)
					|| (holder instanceof GroupImpl && ((GroupImpl) holder).isMember(principal));
			if (applies && entry.checkPermission(permission)) {
				return true;
			}
		}
		return false;
	}
}
