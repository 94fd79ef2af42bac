/*
 * Connects the updater to the deployment named by the deploymentRoot request parameter, after base
 * processing, an access log line and an access check under the key "deployment_info".
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.FrameworkException;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Click on deployment
 */
public class DeploymentInfo extends BaseCommand {
	public static final String	COMMAND_KEY	= "deployment_info";

	/**
	 * parameters
	 */
	public static final String PARAMETER_DEPLOYMENT_ROOT = "deploymentRoot";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, DeploymentInfo.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		// When the query string is absent it is logged as empty, so no "null" text is appended to
		// the line.
		Logger.log("access " + req.getRemoteAddr() + " " + this.getClass().getName() + " " + (req.getQueryString() != null ? req.getQueryString() : ""), "updater", Logger.LEVEL_INFO);
		updater.checkAccess(getKey());
		String deploymentRoot = req.getParameter(PARAMETER_DEPLOYMENT_ROOT);
		// A missing parameter fails the request before any connection attempt; an empty value is
		// not rejected here and goes on to connectToDeployment.
		if (deploymentRoot == null) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER + " '" + PARAMETER_DEPLOYMENT_ROOT + "'");
		}
		updater.connectToDeployment(deploymentRoot);
	}
}
