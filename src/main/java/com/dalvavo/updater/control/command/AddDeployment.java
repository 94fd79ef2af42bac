package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.FrameworkException;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Adds a deployment instance to web updater application given application name, version, alias and the deployment path (deployment root)</p>
 */
public class AddDeployment extends BaseCommand {
	public static final String COMMAND_KEY="add_deployment";

	public static final String PARAMETER_DEPLOYMENT_ROOT="deploymentRoot";
	public static final String PARAMETER_APPLICATION_NAME="applicationName";
	public static final String PARAMETER_APPLICATION_VERSION="applicationVersion";
	public static final String PARAMETER_ALIAS="alias";

	/**
	 * <p>Register class with factory so it is discoverable and accessible.</p>
	 */
	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, AddDeployment.class.getName());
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
		// check for required parameters
		// deployment root
		
		String deploymentRoot=req.getParameter(PARAMETER_DEPLOYMENT_ROOT);
		if(deploymentRoot==null || deploymentRoot.length()==0) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER+" '"+PARAMETER_DEPLOYMENT_ROOT+"'");
		}
		
		// application name
		String appName=req.getParameter(PARAMETER_APPLICATION_NAME);
		if(appName==null || appName.length()==0) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER+" '"+PARAMETER_APPLICATION_NAME+"'");
		}
		
		// application version
		String appVersion=req.getParameter(PARAMETER_APPLICATION_VERSION);
		if(appVersion==null) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER+" '"+PARAMETER_APPLICATION_VERSION+"'");
		}
		
		// alias
		String alias=req.getParameter(PARAMETER_ALIAS);
		if(alias==null) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER+" '"+PARAMETER_ALIAS+"'");
		}
		
		// use IUpdatesManager to add deployment
		updater.addDeployment(alias, deploymentRoot, appName, appVersion);
	}
}
