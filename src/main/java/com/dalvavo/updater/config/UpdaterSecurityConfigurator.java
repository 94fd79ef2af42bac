/*
 * Builds the security model from an encrypted properties file named db.enc. configure decrypts it,
 * loads the text into Properties and passes them to PropertiesUtil.deserialize with this object as
 * target. configureSecurity then adds groups and permissions, links them, adds users with
 * passwords and group memberships, and initializes the security manager. Relation entries are two
 * space-separated tokens whose digits index the Groups[n], Permissions[n] and Users[n] keys. The
 * static block registers the class under the "security" name that Configurator uses to run it.
 */
package com.dalvavo.updater.config;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.IConfigurator;
import com.dalvavo.security.FeaturePermission;
import com.dalvavo.security.Group;
import com.dalvavo.security.User;
import com.dalvavo.security.api.IEncryption;
import com.dalvavo.security.api.IGroupsRepository;
import com.dalvavo.security.api.IPermissionsRepository;
import com.dalvavo.security.api.ISecurityManager;
import com.dalvavo.security.api.IUsersRepository;
import com.dalvavo.system.ConfigurationException;
import com.dalvavo.system.Inject;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.api.ISystemSettings;
import com.dalvavo.util.FileUtil;
import com.dalvavo.util.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class UpdaterSecurityConfigurator implements IConfigurator {

	private Set<String> groups_ = new TreeSet<String>();
	private Set<String> permissions_ = new TreeSet<String>();
	private Set<String> users_ = new TreeSet<String>();
	private Set<String> usersPasswords_ = new TreeSet<String>();
	private Set<String> usersGroups_ = new TreeSet<String>();
	private Set<String> groupsPermissions_ = new TreeSet<String>();
	private IGroupsRepository groupsRepository_;
	private IUsersRepository usersRepository_;
	private IPermissionsRepository permissionsRepository_;
	private IEncryption encrypt_;
	private ISystemSettings settings_;

	static{
		ServiceLocator.getInstance().register(IConfigurator.class.getName(), "security", UpdaterSecurityConfigurator.class.getName());
	}
	
	public UpdaterSecurityConfigurator() {
	}

	@Inject
	public UpdaterSecurityConfigurator(IGroupsRepository groups, IUsersRepository users, IPermissionsRepository permissions, IEncryption encryption, ISystemSettings settings) {
		groupsRepository_ = groups;
		usersRepository_ = users;
		permissionsRepository_ = permissions;
		encrypt_ = encryption;
		settings_ = settings;
	}
	
	@Override
	public void configure() throws ConfigurationException {
		groups_.clear();
		permissions_.clear();
		users_.clear();
		usersPasswords_.clear();
		usersGroups_.clear();
		InputStream is = null;
		Properties prop = null;
		String fileName = null;
		try{
			// With a data root, db.enc is read from its settings folder, where
			// SystemSettings.saveSecurity exports it. Otherwise it is read from this class's
			// package folder, with a lib folder mapped to the sibling classes tree as in
			// SystemSettings.
			if(settings_.getDataRoot() != null){
				fileName = settings_.getDataRoot()+"/"+ISystemSettings.SETTINGS_FOLDER;
			}else{
				fileName = FileUtil.findClassFolder(UpdaterSecurityConfigurator.class.getName());
				if(fileName.endsWith("/lib")){
					fileName = new File(fileName).getParent()+"/classes/"+UpdaterSecurityConfigurator.class.getPackage().getName().replace('.', '/');
				}
			}
			fileName+="/db.enc";
			String fileContent = encrypt_.decryptFile(fileName);
			prop = new Properties();
			is = new ByteArrayInputStream(fileContent.getBytes());
			prop.load(is);
		} catch (Exception e) {
			// Any exception while locating, decrypting or parsing the file is rethrown with the
			// resolved path in the message.
			throw new ConfigurationException("Cannot configure. "+"Resource ["+fileName+"]. "+e.toString(),e);
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace(System.out);
				}
			}
		}
		PropertiesUtil.deserialize(prop, this);

	      // Now that all the properties are deserialized, configure security manager. 
		try {
			configureSecurity(prop);
		} catch (BaseException e) {
			throw new ConfigurationException(e.toString(), e);
		}

	}

	private void configureSecurity(Properties prop) throws BaseException {
		//Configure groups repository
		for (String groupString : groups_) { //Look for groups
			Group group = new Group(groupString);
			groupsRepository_.add(group);
		}
		for  (String permString : permissions_) { //Look for permissions
			FeaturePermission featurePermission = new FeaturePermission(permString);  //Create new permission
			permissionsRepository_.add(featurePermission);			  
		}
		for (String groupPermString : groupsPermissions_ ) { // Look for groups-permissions relations
			// E.g. for an entry "a[2] b[5]", only the digits of each token are kept, giving 2 and
			// 5, so the group under Groups[2] gets the permission under Permissions[5]. All digits
			// in a token are joined, so a token should carry only its index digits.
			String[] parts = groupPermString.split(" ");
			String groupIndexStr = parts[0].replaceAll("[^\\p{Digit}]", ""); 
			String permIndexStr = parts[1].replaceAll("[^\\p{Digit}]", ""); 
			String groupName = prop.getProperty("Groups["+groupIndexStr+"]");
			String permName = prop.getProperty("Permissions["+permIndexStr+"]");
			FeaturePermission featurePermission = permissionsRepository_.getPermission(permName); //get the feature permission by name
			groupsRepository_.getGroup(groupName).getPermissions().add(featurePermission);
		}
		
		//Configure users repository.
		configureUsers(prop);
		//Configure security manager
		ISecurityManager security = (ISecurityManager) ServiceLocator.getInstance().makeAndInject(ISecurityManager.class.getName());
		// The security manager is created and initialized only after every group, permission, user
		// and relation has been added to the repositories.
		security.init();
		Logger.log("!! Acme security manager has been loaded !!", "updater", Logger.LEVEL_INFO);
	}

	private void configureUsers(Properties prop) throws BaseException{
		for (String userString : users_) {//Look for users
			User user = new User(userString); //create user object
			// The key found for this user under the "Users[" prefix gives the index; e.g. Users[4]
			// yields 4, and the password is read from UsersPasswords[4].
			String userIndexStr = PropertiesUtil.findKey(prop, userString, "Users[");//look for the user's index
			userIndexStr = userIndexStr.replaceAll("[^\\p{Digit}]", ""); 
			String pass = (String)prop.get("UsersPasswords["+userIndexStr+"]");
			// A user named nobody, in any letter case, gets an empty password whatever the file
			// holds.
			if(userString.equalsIgnoreCase("nobody")){
				user.setPassword("");
			}else{
				user.setPassword(pass);
			}
			usersRepository_.add(user); //add user to users repository
		}
		// Users must already be in the repository here, since each membership resolves the user by
		// the name under Users[n] and the group by the name under Groups[n].
		for (String usrGroupString : usersGroups_) {// Look for users-groups relations
			String[] parts = usrGroupString.split(" ");
			String userIndexStr = parts[0].replaceAll("[^\\p{Digit}]", "");
			String groupIndexStr = parts[1].replaceAll("[^\\p{Digit}]", "");
			String userName = prop.getProperty("Users["+userIndexStr+"]");
			String groupName = prop.getProperty("Groups["+groupIndexStr+"]");
			Group group =	groupsRepository_.getGroup(groupName); // Get the group by name
			group.getMembers().add(usersRepository_.getUser(userName));// add the user to the group
		}
	}

	/**
	 * Each getter returns the live set and each setter replaces it; configure clears the current
	 * sets before reading.
	 */
	public Set<String> getPermissions() {
		return permissions_;
	}
	public void setPermissions(Set<String> permissions) {
		this.permissions_ = permissions;
	}
	public Set<String> getGroups() {
		return groups_;
	}
	public void setGroups(Set<String> groups) {
		this.groups_ = groups;
	}
	public Set<String> getUsers() {
		return users_;
	}
	public void setUsers(Set<String> users) {
		this.users_ = users;
	}
	public Set<String> getUsersGroups() {
		return usersGroups_;
	}
	public void setUsersGroups(Set<String> usersGroups) {
		this.usersGroups_ = usersGroups;
	}
	public Set<String> getGroupsPermissions() {
		return groupsPermissions_;
	}
	public void setGroupsPermissions(Set<String> groupsPermissions) {
		this.groupsPermissions_ = groupsPermissions;
	}
	public Set<String> getUsersPasswords() {
		return usersPasswords_;
	}
	public void setUsersPasswords(Set<String> usersPasswords) {
		usersPasswords_ = usersPasswords;
	}
}
