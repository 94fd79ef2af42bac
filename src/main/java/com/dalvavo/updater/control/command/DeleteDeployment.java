package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.FrameworkException;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Removes a deployment instance from web updater application given the deployment path (deployment root)</p>
 */
public class DeleteDeployment extends BaseCommand {
	public static final String COMMAND_KEY="delete_deployment";

	public static final String PARAMETER_DEPLOYMENT_ROOT="deploymentRoot";

	/**
	 * <p>Register class with factory so it is discoverable and accessible.</p>
	 */
	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, DeleteDeployment.class.getName());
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
		String deploymentRoot=req.getParameter(PARAMETER_DEPLOYMENT_ROOT);
		if(deploymentRoot==null || deploymentRoot.length()==0) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER+" '"+PARAMETER_DEPLOYMENT_ROOT+"'");
		}
		
		// use IUpdatesManager to remove deployment
		updater.removeDeployment(deploymentRoot);
	}
}
