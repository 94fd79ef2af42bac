/*
 * Stand-in for the access control list API that Java 17 no longer ships (java.security.acl and
 * sun.security.acl): only the members the console's SecurityManager calls.
 */
package sun.security.acl;

import java.security.Principal;

/**
 * A list of entries, each granting permissions to a principal.
 */
public interface Acl {

	boolean addEntry(Principal caller, AclEntry entry);

	boolean checkPermission(Principal principal, Permission permission);
}
