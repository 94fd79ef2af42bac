package com.dalvavo.updater.config;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.IConfigurator;
import com.dalvavo.api.system.ISingleton;
import com.dalvavo.system.ConfigurationException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.webframework.Views;
import com.dalvavo.webframework.config.Settings;

/**
 * <p>Updater web configuration.
 * Configures how Updater tool would work with web applications.</p>
 */
public class WebConfigurator implements IConfigurator, ISingleton {
	private static IConfigurator instance=null;
	
	static {
		// register Singleton web configurator class with Service Locator
		ServiceLocator.getInstance().register(IConfigurator.class.getName(), "webupdater", WebConfigurator.class.getName());
		try {
			getInstance().configure();
		} catch (ConfigurationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private WebConfigurator() {}

	public static IConfigurator getInstance() {
		if (instance==null) {
			instance = new WebConfigurator();
		}
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	public void configure() throws ConfigurationException {
		// configure views from framework
		Views.config("com.dalvavo.updater.config.views");
		// configure framework
		configureFramework();
	}

	/**
	 * <p>Loads the web framework class and method that once loaded would configure the web framework.</p>
	 */
	private static void configureFramework() {
		try {
			Class.forName("com.dalvavo.webframework.config.Configurator");
		} catch (ClassNotFoundException e) {
			Logger.log("Could not load Configurator. The class was not found. "+e+"\n"+BaseException.stackTrace(e), Settings.LOGGER_NAME, Logger.LEVEL_ERROR);
		}
		// get framework configurator from service locator
		IConfigurator frameworkConfig;
		try {
			frameworkConfig=(IConfigurator)ServiceLocator.getInstance().make(IConfigurator.class.getName(), Settings.PREFIX);
			frameworkConfig.configure();
		} catch (ServiceLocatorException e) {
			Logger.log("Could not load ServiceLocator. The class was not found. "+e.instanceStackTrace(), Settings.LOGGER_NAME, Logger.LEVEL_ERROR);
		} catch (ConfigurationException e) {
			Logger.log("Could not configure the web framework. "+e.instanceStackTrace(), Settings.LOGGER_NAME, Logger.LEVEL_ERROR);
		}
	}

}
