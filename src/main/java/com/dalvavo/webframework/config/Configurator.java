/*
 * Eagerly created singleton that loads the framework's service classes. Class initialization logs
 * and registers this class with ServiceLocator under the IConfigurator name and the framework
 * prefix. configure, the IConfigurator entry point, calls configureServices, which reads
 * Configurator.properties next to this class, lets PropertiesUtil.deserialize populate this
 * object, and then loads every class named in services_. Any FrameworkException from that path is
 * rethrown as a ConfigurationException.
 */
package com.dalvavo.webframework.config;

import com.dalvavo.api.system.IConfigurator;
import com.dalvavo.api.system.ISingleton;
import com.dalvavo.system.ConfigurationException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.util.PropertiesUtil;
import com.dalvavo.webframework.FrameworkException;
import com.dalvavo.webframework.Messages;

import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/** 
 * This class is the central location to configure the framework.
 */
public class Configurator implements IConfigurator, ISingleton
{
	private static IConfigurator singleInstance = new Configurator();
	
	/**
	 * The initial TreeSet keeps names sorted and drops duplicates, so the classes load in
	 * alphabetical order.
	 */
	private Set<String> services_ = new TreeSet<String>();
	
	static { 
		Logger.log("Loading :" + Configurator.class.getName(), 
				Settings.LOGGER_NAME,
				Logger.LEVEL_INFO);
			
		ServiceLocator.getInstance().register(IConfigurator.class.getName(), 
				Settings.PREFIX, 
				Configurator.class.getName()); 
	}
	
	private Configurator() { 	}
	
	public static IConfigurator getInstance() { 
		return singleInstance;
	}
	
	@Override
	public void configure() throws ConfigurationException
	{ 
		try
		{
			configureServices(); 
		} 
		catch (FrameworkException e)
		{
			throw new ConfigurationException(e.toString(), e);
		}
	}
	
	public static void loadClasses(String[] classes) { 
		for (String type : classes) { 
			try {
				// Class.forName also initializes the class, running its static blocks; a missing
				// class is logged and the loop moves on to the next name.
				Class.forName(type);
			} 
			catch (ClassNotFoundException e) {
				Logger.log("Could not load [" + type + "]. The class was not found.",
						"system",
						Logger.LEVEL_ERROR);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This will look at the system and configure all the services for the 
	 * web framework.  It will get a list of services to configure.
	 * 
	 * @throws FrameworkException
	 */
	public void configureServices() 
		throws FrameworkException
	{ 
		// Clearing first drops names from any earlier run before the file is read.
		services_.clear();
		String file =  Configurator.class.getSimpleName() + ".properties";
		Properties prop = new Properties();			
		
		// The name is resolved relative to this class's package; a missing file yields a null
		// stream, so load throws and the error becomes a FrameworkException.
		try (InputStream is = getClass().getResourceAsStream(file)) {
			prop.load(is);			
		}
		catch (Exception e)
		{
			throw new FrameworkException(
					String.format(Messages.getString(FrameworkException.MESSAGE_CANNOT_CONFIGURE_FRAMEWORK_SERVICES), file) + "." + e, e);
		}		
		
		PropertiesUtil.deserialize(prop, this); 
		
		loadClasses(services_.toArray(new String[0]));
	}

	public Set<String> getServices() { 
		return services_;
	}
	

	public void setServices(Set<String> services) {
		this.services_ = services;
	} 
}
