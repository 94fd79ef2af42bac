/*
 * Uninstalls the update named by the updateId parameter from the connected deployment, after base
 * processing and an access check under "uninstall_update".
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.api.IUpdatesManager;
import com.dalvavo.webframework.FrameworkException;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Uninstall an update from the connected deployment.
 */
public class UninstallUpdate extends BaseCommand {
	public static final String	COMMAND_KEY	= "uninstall_update";

	/**
	 * parameters
	 */
	public static final String	PARAMETER_UPDATE_ID	= "updateId";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, UninstallUpdate.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		updater.checkAccess(getKey());
		String updateId = req.getParameter(PARAMETER_UPDATE_ID);
		// Null and empty ids are both rejected before the connection check, so a missing id is
		// reported even when no deployment is connected.
		if (updateId == null || updateId.length() == 0) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER + " '" + PARAMETER_UPDATE_ID + "'");
		}
		else if (updater.getConnectedDeploymentPath().equals(IUpdatesManager.MESSAGE_NOT_CONNECTED)) {
			throw new FrameworkException(UpdaterException.MESSAGE_CANNOT_INSTALL_UPDATE + " '" + PARAMETER_UPDATE_ID + "'. " + IUpdatesManager.MESSAGE_NOT_CONNECTED);
		}
		else {
			updater.uninstallUpdate(updateId);
		}
	}

}
