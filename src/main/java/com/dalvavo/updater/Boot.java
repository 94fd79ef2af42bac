/*
 * Runs the updater's optional startup script once, when the class is first initialised. The static
 * block loads Configurator by name and only then builds a Boot, whose constructor fetches the
 * script engine and system settings from the ServiceLocator. startUp loads /script/startup.bsh
 * from the data root when a data root is set and the file exists.
 */
package com.dalvavo.updater;

import com.dalvavo.BaseException;
import com.dalvavo.api.util.IScriptEngine;
import com.dalvavo.api.util.ScriptException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.api.ISystemSettings;

import java.io.File;

public class Boot {

	static {
		try {
			// Class.forName initialises Configurator, running its static block, before Boot asks
			// the locator for services; if the class is missing, startUp is skipped and only an
			// error is logged.
			Class.forName("com.dalvavo.updater.config.Configurator");
			Boot boot = new Boot();
			boot.startUp();
		} catch (ClassNotFoundException e) {
			Logger.log( "Could not load Configurator. The class was not found. " + BaseException.stackTrace(e), "system", Logger.LEVEL_ERROR);
		}
	}

	private IScriptEngine scriptEngine_;
	private ISystemSettings settings_;

	public Boot() {
		try {
			// A locator failure is only printed and leaves the fields null, which startUp checks
			// before using them.
			scriptEngine_ = (IScriptEngine) ServiceLocator.getInstance().make(IScriptEngine.class.getName());
			settings_ = (ISystemSettings) ServiceLocator.getInstance().make(ISystemSettings.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
	}

	public void startUp(){
		// Without the services that the constructor could not make, there is no script to run.
		if (scriptEngine_ == null || settings_ == null)
			return;
		try {
			String dataRoot = settings_.getDataRoot();
			
			if(dataRoot!=null) {
				File script = settings_.getDataRootResource("/script/startup.bsh");
				if(script.exists()) {
					scriptEngine_.load(script.getAbsolutePath());
				}
			}
		} catch (ScriptException e) {
			// Script errors are printed rather than rethrown, so a failing startup script does not
			// stop the class from initialising.
			e.printStackTrace();
		}
	}
	
}
