/*
 * Stand-in for the access control list API that Java 17 no longer ships (java.security.acl and
 * sun.security.acl): only the members the console's SecurityManager calls.
 */
package sun.security.acl;

import java.security.Principal;

/**
 * The permissions granted to one principal, a user or a group.
 */
public interface AclEntry {

	Principal getPrincipal();

	boolean addPermission(Permission permission);

	boolean checkPermission(Permission permission);
}
