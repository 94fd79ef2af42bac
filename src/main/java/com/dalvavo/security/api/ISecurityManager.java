package com.dalvavo.security.api;

import com.dalvavo.BaseException;
import com.dalvavo.security.FeaturePermission;
import com.dalvavo.security.User;

/**
 * ISecurityManager provides authentication and authorization
 * capabilities to features that need to restrict the access to certain users.
 */
public interface ISecurityManager {

	public User retrieveUser(String name);

	public FeaturePermission retrieveFeature(String name);

	/**
	 * One overload takes a resolved User and the other a user name. checkUser follows the same
	 * pattern.
	 */
	public boolean checkPermission(User user, String permission);

	public boolean checkPermission(String username, String permission);

	public boolean checkUser(User user, String password);

	public boolean checkUser(String username, String password);

	/**
	 * Configurator calls this only after all groups, permissions and users are stored in the
	 * repositories.
	 */
	public void init();

	public void export(String filename) throws BaseException;

}
