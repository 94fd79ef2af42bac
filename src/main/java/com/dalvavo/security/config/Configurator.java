package com.dalvavo.security.config;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.IConfigurator;
import com.dalvavo.security.FeaturePermission;
import com.dalvavo.security.Group;
import com.dalvavo.security.User;
import com.dalvavo.security.api.IGroupsRepository;
import com.dalvavo.security.api.IPermissionsRepository;
import com.dalvavo.security.api.ISecurityManager;
import com.dalvavo.security.api.IUsersRepository;
import com.dalvavo.system.ConfigurationException;
import com.dalvavo.system.Inject;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.util.PropertiesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class Configurator implements IConfigurator {

	static {
		// Registers under index "security", so the key becomes
		// "com.dalvavo.api.system.IConfigurator#security". This runs when the class is loaded.
		ServiceLocator.getInstance().register(IConfigurator.class.getName(),
				"security", Configurator.class.getName());
	}

	/**
	 * configure passes this object to PropertiesUtil.deserialize before these sets are read.
	 * TreeSet iterates in sorted string order, so repositories receive entries in that order.
	 */
	private Set<String> groups_ = new TreeSet<String>();
	private Set<String> permissions_ = new TreeSet<String>();
	private Set<String> users_ = new TreeSet<String>();
	private Set<String> usersGroups_ = new TreeSet<String>();
	private Set<String> groupsPermissions_ = new TreeSet<String>();

	private IGroupsRepository groupsRepository_ = null;
	private IUsersRepository usersRepository_ = null;
	private IPermissionsRepository permissionsRepository_ = null;

	public Configurator() {
	}

	/**
	 * Used by ServiceLocator.makeAndInject. Each interface argument is built from the registration
	 * under its fully qualified name.
	 */
	@Inject
	public Configurator(IGroupsRepository groups, IUsersRepository users,
			IPermissionsRepository permissions) {
		groupsRepository_ = groups;
		usersRepository_ = users;
		permissionsRepository_ = permissions;
	}

	@Override
	public void configure() throws ConfigurationException {
		// Reset these four sets before reloading.
		groups_.clear();
		permissions_.clear();
		users_.clear();
		usersGroups_.clear();

		// Resolved relative to this class's package, e.g.
		// com/dalvavo/security/config/Configurator.properties.
		final String file = Configurator.class.getSimpleName() + ".properties";

		Properties prop = new Properties();

		InputStream is = this.getClass().getResourceAsStream(file);

		try {
			// A missing resource gives a null stream. load then throws, and the failure is
			// rethrown as ConfigurationException.
			prop.load(is);
		} catch (Exception e) {
			throw new ConfigurationException("Cannot configure Updater Manager."
					+ " Resource [" + file + "]." + e, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace(System.out);
				}
			}
		}

		// Works on the loaded Properties only, so it can run after the stream is closed.
		PropertiesUtil.deserialize(prop, this);

		try {
			this.configureSecurity(prop);
		} catch (BaseException e) {
			throw new ConfigurationException(e.toString(), e);
		}
	}

	private void configureSecurity(Properties prop) throws BaseException {
		// add groups
		for (final String groupString : groups_) {
			final Group group = new Group(groupString);
			groupsRepository_.add(group);
		}

		// add permissions
		for (final String permString : permissions_) {
			final FeaturePermission featurePermission = new FeaturePermission(
					permString);
			permissionsRepository_.add(featurePermission);
		}

		// assign groups permissions
		for (final String groupPermString : groupsPermissions_) {
			// Each entry is two tokens split on one space, and non-digits are stripped from each.
			// E.g. "Groups[2] Permissions[0]" gives the names stored under properties Groups[2]
			// and Permissions[0]. A single token fails on parts[1].
			final String[] parts = groupPermString.split(" ");
			final String groupIndexStr = parts[0].replaceAll("[^\\p{Digit}]",
					"");
			final String permIndexStr = parts[1].replaceAll("[^\\p{Digit}]",
					"");
			final String groupName = prop.getProperty("Groups["
					+ groupIndexStr + "]");
			final String permName = prop.getProperty("Permissions["
					+ permIndexStr + "]");
			FeaturePermission featurePermission = permissionsRepository_
					.getPermission(permName);
			groupsRepository_.getGroup(groupName).getPermissions()
					.add(featurePermission);
		}

		// Users come after groups because membership assignment looks groups up by name.
		this.configureUsers(prop);

		// init the security manager
		final ISecurityManager security = (ISecurityManager) ServiceLocator
				.getInstance().makeAndInject(ISecurityManager.class.getName());
		security.init();
		System.out.println("Dalvavo security manager was loaded.");
	}

	private void configureUsers(Properties prop) throws BaseException {
		// add users
		for (final String userString : users_) {
			// An entry is "name" or "name password". Any other token count stores no password.
			final String[] userParts = userString.split(" ");
			final User user = new User(userParts[0]);
			
			if(userParts.length == 2) { 
				user.setPassword(userParts[1]);
			}			
			usersRepository_.add(user);
		}

		// assign users to groups
		for (final String usrGroupString : usersGroups_) {
			// Same index format as group permissions. E.g. "Users[1] Groups[0]" adds the user
			// named by Users[1] to the group named by Groups[0].
			final String[] parts = usrGroupString.split(" ");
			final String userIndexStr = parts[0].replaceAll("[^\\p{Digit}]",
					"");
			final String groupIndexStr = parts[1].replaceAll("[^\\p{Digit}]",
					"");
			final String userName = prop.getProperty("Users[" + userIndexStr
					+ "]").split(" ")[0];
			final String groupName = prop.getProperty("Groups["
					+ groupIndexStr + "]");
			final Group group = groupsRepository_.getGroup(groupName);
			group.getMembers().add(usersRepository_.getUser(userName));
		}
	}

	/**
	 * getPermissions Access method for the permissions_ property.
	 * 
	 * @return the current value of the permissions_ property
	 */
	public Set<String> getPermissions() {
		return permissions_;
	}

	/**
	 * setPermissions Sets the value of the permissions_ property.
	 * 
	 * @param permissions
	 *            the new value of the permissions_ property
	 */
	public void setPermissions(Set<String> permissions) {
		permissions_ = permissions;
	}

	/**
	 * getGroups Access method for the groups_ property.
	 * 
	 * @return the current value of the groups_ property
	 */
	public Set<String> getGroups() {
		return groups_;
	}

	/**
	 * setGroups Sets the value of the groups_ property.
	 * 
	 * @param groups
	 *            the new value of the groups_ property
	 */
	public void setGroups(Set<String> groups) {
		groups_ = groups;
	}

	/**
	 * getUsers Access method for the users_ property.
	 * 
	 * @return the current value of the users_ property
	 */
	public Set<String> getUsers() {
		return users_;
	}

	/**
	 * setUsers Sets the value of the users_ property.
	 * 
	 * @param users
	 *            the new value of the users_ property
	 */
	public void setUsers(Set<String> users) {
		users_ = users;
	}

	/**
	 * getUsersGroups Access method for the usersGroups_ property.
	 * 
	 * @return the current value of the usersGroups_ property
	 */
	public Set<String> getUsersGroups() {
		return usersGroups_;
	}

	/**
	 * setUsersGroups Sets the value of the usersGroups_ property.
	 * 
	 * @param usersGroups
	 *            the new value of the usersGroups_ property
	 */
	public void setUsersGroups(Set<String> usersGroups) {
		usersGroups_ = usersGroups;
	}

	/**
	 * getGroupsPermissions Access method for the groupsPermissions_ property.
	 * 
	 * @return the current value of the groupsPermissions_ property
	 */
	public Set<String> getGroupsPermissions() {
		return groupsPermissions_;
	}

	/**
	 * setGroupsPermissions Sets the value of the groupsPermissions_ property.
	 * 
	 * @param groupsPermissions
	 *            the new value of the groupsPermissions_ property
	 */
	public void setGroupsPermissions(Set<String> groupsPermissions) {
		groupsPermissions_ = groupsPermissions;
	}
}
