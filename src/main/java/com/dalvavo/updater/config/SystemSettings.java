/*
 * Keeps the updater's settings in a single instance created by the static block. Each getter
 * answers from a JVM system property and falls back to the field, so values loaded by Configurator
 * at startup win, and setters change only the fields. save() writes the fields to the settings
 * file under the data root and mirrors them into system properties, so getters see them from then
 * on. It then exports the security database, rewrites the classpath dataroot.properties and writes
 * the logger configuration, all at the new data root.
 */
package com.dalvavo.updater.config;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.ISingleton;
import com.dalvavo.security.User;
import com.dalvavo.security.api.ISecurityManager;
import com.dalvavo.security.api.IUsersRepository;
import com.dalvavo.system.Inject;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.api.ISystemSettings;
import com.dalvavo.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SystemSettings implements ISystemSettings, ISingleton {
	private static SystemSettings singleInstance_;
	private String onlineRepositoryAddress_ = "https://updates.example/";
	private String proxyServer_;
	private String proxyPort_;
	private String dataRoot_;
	private String protectOnUpload_ = "TRUE";
	private IUsersRepository users_;
	private ISecurityManager security_;
	
	static {
		ServiceLocator.getInstance().register(ISystemSettings.class.getName(), SystemSettings.class.getName());
		singleInstance_ = new SystemSettings();
	}

	private SystemSettings() {
	}

	public static synchronized SystemSettings getInstance() {
		return singleInstance_;
	}
	
	@Override
	public String getOnlineRepositoryAddress() {
		// The field is returned only while the system property is unset, so after
		// setOnlineRepositoryAddress the old value is still returned until save() sets the
		// property.
		return System.getProperty("com.dalvavo.updater.online_repository",this.onlineRepositoryAddress_);
	}

	@Override
	public void setOnlineRepositoryAddress(String onlineRepositoryAddress)
			throws UpdaterException {
		this.onlineRepositoryAddress_ = onlineRepositoryAddress;
	}

	@Override
	public String getDataRoot(){
		return System.getProperty("com.dalvavo.updater.data_root",this.dataRoot_);
	}

	@Override
	public String getProtectOnUpload() {
		return System.getProperty("com.dalvavo.updater.protect_on_upload", this.protectOnUpload_);
	}

	@Override
	public void setDataRoot(String dataRoot) throws UpdaterException {
		// Only an empty string is rejected here. The folder and any missing parents are created,
		// and if that fails the field keeps its old value. getDataRoot does not report the new
		// root until save().
		if(dataRoot != null && dataRoot.length() == 0){
			String msg = "Invalid Data Root value. Path cannot be blank [ "+dataRoot+"]";
			throw new UpdaterException(msg);
		}
		File folder = new File(dataRoot);
		if(!folder.exists() && !folder.mkdirs()){
			String msg = "Invalid Data Root value. Can neither find nor create path [ "+dataRoot+"]";
			throw new UpdaterException(msg);
		}
		this.dataRoot_ = dataRoot;
	}

	/**
	 * mkdirs results are ignored, and folders that already exist are left as they are. This must
	 * run before the settings file is written at a new root so that its folder exists.
	 */
	private void createDataRootSubFolders(){
		File confFolder = new File(this.dataRoot_+"/"+SETTINGS_FOLDER);
		confFolder.mkdirs();
		confFolder = new File(this.dataRoot_+"/"+LOGS_FOLDER);
		confFolder.mkdirs();
		confFolder = new File(this.dataRoot_+"/"+SCRIPTS_FOLDER);
		confFolder.mkdirs();
	}
	
	@Override
	public void save() throws BaseException {
		// This checks the field set by setDataRoot, not the system property, since the field is
		// where everything is written.
		if(this.dataRoot_ == null || this.dataRoot_.length() == 0){
			throw new UpdaterException("Cannot save system settings. Data root must have a value.");
		}
		
		Properties prop = new Properties();
		InputStream is = null;
		OutputStream out = null;
		String settingsRelatPath = "/"+SETTINGS_FILE_PATH;
		// Resolved through getDataRoot(), which is still the previous root's system property.
		// Existing settings are therefore read from the old location, and written to the new one.
		File systemSettings = getDataRootResource(settingsRelatPath);
		try {
			// When no file exists at the old root, a fresh settings file holding only the fields
			// below is written at the new root.
			if(systemSettings.exists()){
				is = new FileInputStream(systemSettings);
				prop.load(is);
				try{
					is.close();
					is = null;
				}catch (IOException e) {
					e.printStackTrace(System.out);
				}
				//If DataRoot location has changed then we need to update file location.
				if(!this.dataRoot_.equals(getDataRoot())){
					createDataRootSubFolders();
					systemSettings = new File(this.dataRoot_+settingsRelatPath);
				}
			}else {
				createDataRootSubFolders();
				systemSettings = new File(this.dataRoot_+settingsRelatPath);
			}
			
			if(this.onlineRepositoryAddress_ != null){
				prop.setProperty("com.dalvavo.updater.online_repository", this.onlineRepositoryAddress_);
				// Setting the system property too makes the getter return the new value at once;
				// the same holds for each property below.
				System.setProperty("com.dalvavo.updater.online_repository", this.onlineRepositoryAddress_);
			}
			if(this.dataRoot_ != null){
				prop.setProperty("com.dalvavo.updater.data_root", this.dataRoot_);
				// From here on getDataRoot() returns the new root, which saveSecurity and
				// saveLoggerConfiguration rely on to write at the new location.
				System.setProperty("com.dalvavo.updater.data_root", this.dataRoot_);
			}
			if(this.proxyServer_ != null){
				prop.setProperty("com.dalvavo.updater.proxy_server", this.proxyServer_);
				System.setProperty("com.dalvavo.updater.proxy_server", this.proxyServer_);
			}
			if (this.protectOnUpload_ != null) {
				prop.setProperty("com.dalvavo.updater.protect_on_upload", this.protectOnUpload_);
				System.setProperty("com.dalvavo.updater.protect_on_upload", this.protectOnUpload_);
			}
			if(this.proxyPort_ != null){
				prop.setProperty("com.dalvavo.updater.proxy_port", this.proxyPort_);
				System.setProperty("com.dalvavo.updater.proxy_port", this.proxyPort_);
			}
			out = new FileOutputStream(systemSettings);
			prop.store(out, null);
		} catch (Exception e) {
			throw new UpdaterException("Cannot save System properties. "+"Resource ["+systemSettings.getName()+"]. "+e.toString(), e);
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace(System.out);
				}
			}
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace(System.out);
				}
			}
		}
		// These run only when the settings file was written, since any earlier failure throws
		// first.
		saveSecurity();
		saveDataRootToClasspathConfig();
		saveLoggerConfiguration();
	}

	/**
	 * Writes only data_root to dataroot.properties in this class's package folder, the resource
	 * Configurator.readSystemProperties reads at the next start.
	 */
	private void saveDataRootToClasspathConfig() throws UpdaterException{
		Properties dataprop = new Properties();

		dataprop.setProperty("com.dalvavo.updater.data_root", dataRoot_);
		String fileName = "";
		try {
			fileName = FileUtil.findClassFolder(SystemSettings.class.getName());
		} catch (ClassNotFoundException e1) {
			throw new UpdaterException("Error saving System settings. "+e1.toString(), e1);
		}
		// When the class folder is a lib folder, the file goes to the sibling classes tree; e.g.
		// /app/lib becomes /app/classes followed by this package's path.
		if(fileName.endsWith("/lib")){
			fileName = new File(fileName).getParent()+"/classes/"+SystemSettings.class.getPackage().getName().replace('.', '/');
		}
		fileName+="/dataroot.properties";
		OutputStream dataRootOut = null;
		try {
			dataRootOut = new FileOutputStream(fileName);
			dataprop.store(dataRootOut, null);
		}  catch (FileNotFoundException e2) {
			throw new UpdaterException("Error saving System settings. "+"Cannot find nor create file ["+fileName+"]. ", e2);
		} catch (IOException e) {
			throw new UpdaterException("Error saving System settings. "+"File ["+fileName+"]. "+e.toString(), e);
		} finally {
			try {
				if(dataRootOut != null)
					dataRootOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Log file paths are built from the field, and the config file path from getDataRoot(); save()
	 * makes both the same root before calling this. Configurator passes this file to Logger.config
	 * at startup. If the settings folder is absent, FileNotFoundException becomes an
	 * UpdaterException.
	 */
	private void saveLoggerConfiguration() throws UpdaterException{
		Properties loggerprop = new Properties();

		File logFolder = new File(this.dataRoot_+"/"+LOGS_FOLDER);
		logFolder.mkdirs();
		
		//Logger config
		loggerprop.setProperty(SYSTEM_LOGGER, FileUtil.correctPath(dataRoot_)+"/"+LOGS_FOLDER+"/"+SYSTEM_LOGGER+".log");
		loggerprop.setProperty(UPDATER_LOGGER, FileUtil.correctPath(dataRoot_)+"/"+LOGS_FOLDER+"/"+UPDATER_LOGGER+".log");
		String loggerConfigFilePath = getDataRoot()+"/"+SETTINGS_FOLDER+"/"+LOGGER_PROPERTIES_FILE; 
		OutputStream loggerConfigOut = null;
		try {
			loggerConfigOut = new FileOutputStream(loggerConfigFilePath);
			loggerprop.store(loggerConfigOut, null);
		} catch (FileNotFoundException e) {
			throw new UpdaterException("Error saving logger settings. "+"Cannot find nor create file ["+loggerConfigFilePath+"]. ", e);
		} catch (IOException e) {
			throw new UpdaterException("Error saving logger settings. "+"File ["+loggerConfigFilePath+"]. "+e.toString(), e);
		} finally {
			try {
				if(loggerConfigOut != null)
					loggerConfigOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Inject
	public void setUsers(IUsersRepository users) {
		users_ = users;
	}

	private void saveSecurity() throws BaseException {
		if(getDataRoot() != null){
			// This is the same db.enc path that UpdaterSecurityConfigurator.configure decrypts
			// when a data root is set.
			String fileName = getDataRoot()+"/"+SETTINGS_FOLDER;
			fileName+="/db.enc";
			security_.export(FileUtil.correctPath(fileName));
		} else {
			throw new UpdaterException("Cannot change password, Data root is not set.");
		}
	}
	
	@Override
	public void changePassword(String userId, String oldPassword, String newPassword) throws BaseException {
		if (oldPassword == null)
			throw new BaseException("Old password is null.");
		if (newPassword == null)
			throw new BaseException("New password is null.");
		// An unknown user and a wrong old password give the same error. On success the password is
		// set on the repository's User object and the database is exported again.
		User user = users_.getUser(userId);
		if(user != null && security_.checkUser(userId, oldPassword)){
			user.setPassword(newPassword);
			saveSecurity();
		}else
			throw new BaseException("Cannot find user ["+userId+"], or old password doesn't match.");
	}

	@Inject
	public void setSecurity(ISecurityManager security) {
		security_ = security;
	}

	@Override
	public String getProxyPort() {
		return System.getProperty("com.dalvavo.updater.proxy_port",this.proxyPort_);
	}

	@Override
	public String getProxyServer() {
		return System.getProperty("com.dalvavo.updater.proxy_server",this.proxyServer_);
	}

	@Override
	public void setProxyPort(String proxyPort) {
		this.proxyPort_ = proxyPort;
	}

	@Override
	public void setProxyServer(String proxyServer) {
		this.proxyServer_ = proxyServer;
	}

	@Override
	public File getDataRootResource(String resource) {
		if(getDataRoot() == null)
			return null;
		// resource is appended directly, so it should begin with a separator, as save() passes "/"
		// plus SETTINGS_FILE_PATH. Returns null when no data root is known.
		return new File(getDataRoot()+resource);
	}

	@Override
	public void setProtectOnUpload(String protectOnUpload) {
		if (protectOnUpload == null) {
			throw new IllegalArgumentException("Protect on upload cannot be null.");
		}
		
		// Either value is accepted in any letter case and stored upper-case, e.g. "true" is kept
		// as "TRUE"; the field starts as "TRUE".
		if (!protectOnUpload.equalsIgnoreCase("TRUE") && !protectOnUpload.equalsIgnoreCase("FALSE")) {
			throw new IllegalArgumentException(String.format("Protect on upload valid values are: 'TRUE' or 'FALSE. Received '%s'", protectOnUpload));
		}
		
		this.protectOnUpload_ = protectOnUpload.toUpperCase();
	}
}
