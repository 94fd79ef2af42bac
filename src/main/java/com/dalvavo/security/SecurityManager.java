/*
 * Answers login and permission questions from repositories injected through its setters, which
 * must run before init. init turns each group into an entry of one shared access list, and
 * checkPermission reads that list, so init must come first. export writes users, permissions and
 * group links as numbered properties, then encrypts the text into a file.
 */
package com.dalvavo.security;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.ISingleton;
import com.dalvavo.security.api.IEncryption;
import com.dalvavo.security.api.IGroupsRepository;
import com.dalvavo.security.api.IPermissionsRepository;
import com.dalvavo.security.api.ISecurityManager;
import com.dalvavo.security.api.IUsersRepository;
import com.dalvavo.system.Inject;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.util.PropertiesUtil;

import java.io.ByteArrayOutputStream;
import java.security.Principal;
import java.util.Properties;

import sun.security.acl.Acl;
import sun.security.acl.AclEntry;
import sun.security.acl.AclEntryImpl;
import sun.security.acl.AclImpl;
import sun.security.acl.GroupImpl;
import sun.security.acl.PrincipalImpl;

/**
 * Checks authorization and authentication.
 */
public class SecurityManager implements ISingleton, ISecurityManager {

	private static final String securityOwnerName_ = "bsi manager admin";
	private static final String aclIdentifier_ = "bsi manager";
	/**
	 * Owner principal of the access list; each entry is added in its name.
	 */
	private static final Principal securityOwner_ = new PrincipalImpl(securityOwnerName_);
	/**
	 * Static and null until init runs; each init call replaces it.
	 */
	private static Acl accessList_;

	private static ISecurityManager singleInstance;

	/**
	 * Null until injected; init, the lookups and export use these fields directly.
	 */
	IUsersRepository users_ = null;
	IGroupsRepository groups_ = null;
	IPermissionsRepository permissions_ = null;
	IEncryption encryption_ = null;

	static {
		singleInstance = new SecurityManager();
		ServiceLocator.getInstance().register(ISecurityManager.class.getName(), SecurityManager.class.getName());
	}

	private SecurityManager() {
	}

	@Override
	public void init() {
		accessList_ = new AclImpl(securityOwner_, aclIdentifier_);

		try {
			// Each group becomes one entry: a GroupImpl named after the group, holding its
			// members, and granted the group's own permissions.
			for (Group group : groups_.getGroups()) {
				GroupImpl groupImpl = new GroupImpl(group.getName());
				for (User user : group.getMembers()) {
					groupImpl.addMember(user);
				}

				AclEntryImpl entry = new AclEntryImpl(groupImpl);
				for (FeaturePermission featurePermission : group.getPermissions()) {
					entry.addPermission(featurePermission);
				}
				accessList_.addEntry(securityOwner_, entry);
			}
		}
		catch (Exception e) {
			// Any failure while building the list surfaces as an unchecked SecurityException.
			throw new SecurityException(e);
		}
	}

	public static ISecurityManager getInstance() {
		return singleInstance;
	}

	@Override
	public User retrieveUser(String id) {
		// A null or empty id is treated as the user named nobody; if no such user exists, the
		// result is null.
		if ((id == null) || (id.length() == 0)) {
			return retrieveUser("nobody");
		}

		User user = users_.getUser(id);
		return user;
	}

	@Override
	public FeaturePermission retrieveFeature(String id) {
		if ((id == null) || (id.length() == 0)) {
			return null;
		}

		return permissions_.getPermission(id);
	}

	@Override
	public boolean checkPermission(String userId, String featureName) {
		User user = retrieveUser(userId);
		return checkPermission(user, featureName);
	}

	@Override
	public boolean checkPermission(User user, String featureName) {
		if (user == null) {
			return false;
		}

		// A group granted the permission named * lets its members pass every check, so this test
		// comes before the requested feature.
		FeaturePermission allPermissions = retrieveFeature("*");
		if (accessList_.checkPermission(user, allPermissions)) { // user has permission to do everything.
			return true;
		}

		FeaturePermission featurePermission = retrieveFeature(featureName);
		return accessList_.checkPermission(user, featurePermission);
	}

	@Override
	public boolean checkUser(String userId, String password) {
		// Because of retrieveUser, checkUser with an empty id checks the password of the nobody
		// user.
		User user = retrieveUser(userId);
		if (user == null) {
			return false;
		}
		return checkUser(user, password);
	}

	@Override
	public boolean checkUser(User user, String password) {
		if ((user == null) || (password == null)) {
			return false;
		}

		return password.equals(user.getPassword());
	}

	@Inject
	public void setUsers(IUsersRepository users) {
		users_ = users;
	}

	@Inject
	public void setGroups(IGroupsRepository groups) {
		groups_ = groups;
	}

	@Inject
	public void setPermissions(IPermissionsRepository permissions) {
		permissions_ = permissions;
	}

	@Inject
	public void setEncryption(IEncryption encryption) {
		encryption_ = encryption;
	}

	@Override
	public void export(String path) throws BaseException {
		Properties props = new Properties();
		int index = 0;
		for (User user : users_.getUsers()) {
			String key = "Users[" + (++index) + "]";
			props.put(key, user.getName() + " " + user.getPassword());
			// This put replaces the previous value for the same key, so Users[n] keeps only the
			// name and UsersPasswords[n] holds the password.
			props.put(key, user.getName());
			props.put("UsersPasswords[" + index + "]", user.getPassword());
		}
		index = 0;
		for (FeaturePermission featurePermission : permissions_.getPermissions()) {
			String key = "Permissions[" + (++index) + "]";
			props.put(key, featurePermission.toString());
		}
		index = 0;
		// Neither counter is reset for each group, so the UsersGroups and GroupsPermissions keys
		// are numbered continuously across all groups, starting at 1.
		int usersGroupsIndex = 0;
		int groupsPermissionsIndex = 0; 
		for (Group group : groups_.getGroups()) {
			String key = "Groups[" + (++index) + "]";
			props.put(key, group.getName());
			for (User user : group.getMembers()) {
				// Links reuse keys written above; if findKey yields Users[2] for a member of
				// Groups[1], the entry becomes Users[2] Groups[1].
				String userKey = PropertiesUtil.findKey(props, user.getName(), "Users[");
				String value = userKey + " " + key;
				String key1 = "UsersGroups[" + (++usersGroupsIndex) + "]";
				props.put(key1, value);
			}

			for (FeaturePermission featurePermission : group.getPermissions()) {
				String value = key + " " + PropertiesUtil.findKey(props, featurePermission.toString(), "Permissions[");
				String key1 = "GroupsPermissions[" + (++groupsPermissionsIndex) + "]";
				props.put(key1, value);
			}
		}
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// The properties are stored in memory first so the whole text can be encrypted in one
			// call.
			props.store(baos, null);
			String contents = new String(baos.toByteArray());
			encryption_.encryptStringToFile(contents, path);
		}
		catch (Exception e) {
			// Any store, encryption or write failure is wrapped together with the target path.
			throw new BaseException("Cannot export database. [" + path + "] ", e);
		}
	}

}
