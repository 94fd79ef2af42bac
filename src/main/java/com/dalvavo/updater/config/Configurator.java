/*
 * Loads the updater's startup configuration by running configure from the static block when the
 * class is first initialized. configure first reads the classpath dataroot.properties and, when a
 * data root is known, the settings file under it, copying every key into JVM system properties and
 * pointing the loggers at that root. It then loads the classes listed in services.properties and
 * finally runs the configurator registered under the "security" name.
 */
package com.dalvavo.updater.config;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.IConfigurator;
import com.dalvavo.api.system.ISingleton;
import com.dalvavo.system.ConfigurationException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.api.ISystemSettings;
import com.dalvavo.util.FileUtil;
import com.dalvavo.util.PropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Provide configuration to all the system's base services
 * 
 */
public class Configurator implements IConfigurator, ISingleton {

	/**
	 * This is initialized before the static block below, because static initializers run in
	 * textual order, so getInstance() there already returns this instance.
	 */
	private static IConfigurator singleInstance_ = new Configurator();
	private Set<String> services_ = new TreeSet<String>();
	private Set<String> systemPropertiesNames_ = new TreeSet<String>();
	private Set<String> systemPropertiesValues_ = new TreeSet<String>();
	static {
		ServiceLocator.getInstance().register(IConfigurator.class.getName(),
				"updater", Configurator.class.getName());
		try {
			// A failure here becomes a RuntimeException thrown from the static initializer, so
			// class initialization fails and later uses of Configurator raise
			// NoClassDefFoundError.
			Configurator.getInstance().configure();
		} catch (ConfigurationException e) {
			throw new RuntimeException(
					"Error configuring updater. " + e.toString(), e);
		}
	}

	private Configurator() {
	}

	/**
	 * Return only instance of this class (it's a singleton)
	 */
	public static IConfigurator getInstance() {
		return singleInstance_;
	}

	/**
	 * Configure services of the system
	 */
	@Override
	public void configure() throws ConfigurationException {
		// Order matters: the data_root system property must be set before the security
		// configurator runs, because it finds db.enc through ISystemSettings.getDataRoot, which
		// SystemSettings answers from that property.
		readSystemProperties();
		configureServices();
		configureSecurity();
	}

	private void configureSecurity() throws ConfigurationException {
		try {
			IConfigurator securityConfig = (IConfigurator) ServiceLocator
					.getInstance().makeAndInject(
							IConfigurator.class.getName(), "security");
			securityConfig.configure();
		} catch (BaseException e) {
			throw new ConfigurationException("Error calling security configuration. "+e, e);
		}
	}

	private void readSystemProperties() throws ConfigurationException {
		//Set system properties
		String file = "dataroot.properties";
		Properties prop = new Properties();
		// The name is relative, so the resource is looked up in this class's package folder on the
		// classpath, where SystemSettings.saveDataRootToClasspathConfig writes it.
		InputStream is = getClass().getResourceAsStream(file);
		if(is == null){
			throw new ConfigurationException("Error configuring data root. "+"Resource ["+file+"].");
		}
		try {
			prop.load(is);
			if(prop.containsKey("com.dalvavo.updater.data_root"))
				System.setProperty("com.dalvavo.updater.data_root", prop.getProperty("com.dalvavo.updater.data_root"));
		} catch (Exception e) {
			throw new ConfigurationException("Error configuring data root. "+"Resource ["+file+"]. "+e.toString(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
		}

		// When dataroot.properties had no such key, this falls back to a data_root property
		// already set on the JVM, e.g. with -D. An empty value means there is no data root and the
		// block is skipped.
		String dataRoot = System.getProperty("com.dalvavo.updater.data_root", "");
		if(dataRoot.length() > 0){
			//Set logger paths
			try {
				// Logger failures are only printed, so a bad log path does not stop startup. The
				// config file read here is the one SystemSettings.saveLoggerConfiguration writes.
				Logger.setFile(ISystemSettings.SYSTEM_LOGGER, FileUtil.correctPath(dataRoot+"/"+ISystemSettings.LOGS_FOLDER+"/"+ISystemSettings.SYSTEM_LOGGER+".log"));
				Logger.setFile(ISystemSettings.UPDATER_LOGGER, FileUtil.correctPath(dataRoot+"/"+ISystemSettings.LOGS_FOLDER+"/"+ISystemSettings.UPDATER_LOGGER+".log"));
				
				//Set logger configuration
				String loggerConfigFilePath = FileUtil.correctPath(dataRoot)+"/"+ISystemSettings.SETTINGS_FOLDER+"/"+ISystemSettings.LOGGER_PROPERTIES_FILE;
				Logger.config(loggerConfigFilePath);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			
			//DataRoot Settings
			File systemSettingsFile = new File(dataRoot+"/"+ISystemSettings.SETTINGS_FILE_PATH);
			// A missing settings file is not an error. Its keys load into the same Properties, so
			// a key present in both files overrides the value from dataroot.properties.
			if(systemSettingsFile.exists()){
				try {
					is = new FileInputStream(systemSettingsFile);
					prop.load(is);
				} catch (Exception e) {
					throw new ConfigurationException("Error system settings from data root. "+"Resource ["+systemSettingsFile.getName()+"]."+e.toString(), e);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace(System.out);
					}
				}
			}
		}
		
		//Set all properties
		for (Enumeration propEnum = prop.propertyNames(); propEnum.hasMoreElements();) {
			// Every key gathered from both files becomes a system property; e.g. a proxy_port key
			// in the settings file is what SystemSettings.getProxyPort later returns.
			String key = (String) propEnum.nextElement();
			System.setProperty(key, prop.getProperty(key));
		}
	}
	
	/**
	 * A name that is not found is logged and skipped, and the rest still load. Other errors from
	 * Class.forName, such as a failing static initializer, propagate.
	 */
	public static void loadClasses(String[] classes) {
		for (String type : classes) {
			try {
				Class.forName(type);
			} catch (ClassNotFoundException e) {
				Logger.log("Could not load [" + type + "]. The class was not found.", "updater", Logger.LEVEL_ERROR);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<String> getServices() {
		return services_;
	}

	public void setServices(Set<String> services) {
		this.services_ = services;
	}

	public void configureServices() throws ConfigurationException {
		services_.clear();
		String file = "services.properties";
		Properties prop = new Properties();
		InputStream is = getClass().getResourceAsStream(file);
		try {
			// A missing services.properties gives a null stream, and the resulting failure of load
			// is wrapped in a ConfigurationException like any read error.
			prop.load(is);
		} catch (Exception e) {
			throw new ConfigurationException("Cannot configure Updater Manager. "+"Resource ["+file+"]."+e.toString(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace(System.out);
				}
			}
		}
		PropertiesUtil.deserialize(prop, this);

		// Now that all the properties are deserialized, load the classes so
		// their static initializers are executed.
		loadClasses(services_.toArray(new String[0]));
	}

	public Set<String> getSystemPropertiesNames() {
		return systemPropertiesNames_;
	}

	public void setSystemPropertiesNames(Set<String> systemPropertiesNames) {
		this.systemPropertiesNames_ = systemPropertiesNames;
	}

	public Set<String> getSystemPropertiesValues() {
		return systemPropertiesValues_;
	}

	public void setSystemPropertiesValues(Set<String> systemPropertiesValues) {
		this.systemPropertiesValues_ = systemPropertiesValues;
	}

}
