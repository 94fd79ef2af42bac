package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Lists the updates available for given application, in web updater repository.</p>
 */
public class AvailableUpdates extends BaseCommand {
	public static final String COMMAND_KEY="available_updates";

	public static final String PARAMETER_APPLICATION_NAME="applicationName";
	public static final String PARAMETER_APPLICATION_VERSION="applicationVersion";

	/**
	 * <p>Register class with factory so it is discoverable and accessible.</p>
	 */
	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, AvailableUpdates.class.getName());
	}

	/** {@inheritDoc} */
	@Override
	public String getKey() {
		return COMMAND_KEY;
	}
	
	/** {@inheritDoc} */
	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		// access check
		updater.checkAccess(COMMAND_KEY);
		
		String appName=req.getParameter(PARAMETER_APPLICATION_NAME);
		String appVersion=req.getParameter(PARAMETER_APPLICATION_VERSION);
		
		// use IUpdatesManager to connect to deployment and list updates
		updater.connectToDeployment(appName,appVersion);
	}

}
