package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.FrameworkException;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Connects to a deployment application in web updater repository so that system displays the deployment information.</p>
 */
public class ConnectToDeployment extends BaseCommand {
	public static final String COMMAND_KEY="connect_to_deployment";

	public static final String PARAMETER_DEPLOYMENT_ROOT="deploymentRoot";

	/**
	 * <p>Register class with factory so it is discoverable and accessible.</p>
	 */
	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, ConnectToDeployment.class.getName());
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

		// check for required parameter deploymentRoot
		String deploymentRoot=req.getParameter(PARAMETER_DEPLOYMENT_ROOT);
		if(deploymentRoot==null) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER+" '"+PARAMETER_DEPLOYMENT_ROOT+"'");
		}
		
		// use IUpdatesManager to connect to deployment and list updates
		updater.connectToDeployment(deploymentRoot);
	}
	

}
