package com.dalvavo.updater.control.command;

import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Change web updater settings document by admin user.</p>
 */
public class ChangeSettings extends BaseCommand {
	public static final String COMMAND_KEY="change_settings";

	public static final String PARAMETER_DATA_ROOT="dataRoot";
	public static final String PARAMETER_ONLINE_REPOSITORY="onlineRepositoryUrl";
	public static final String PARAMETER_OLD_ADMIN_PWD="oldAdminPwd";
	public static final String PARAMETER_NEW_ADMIN_PWD="newAdminPwd";
	public static final String PARAMETER_PROXY_SERVER="proxyServer";
	public static final String PARAMETER_PROXY_PORT="proxyPort";
	public static final String PARAMETER_PROTECT_ON_UPLOAD="protectOnUpload";

	/**
	 * <p>Register class with factory so it is discoverable and accessible.</p>
	 */
	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, ChangeSettings.class.getName());
	}

	/** {@inheritDoc} */
	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		
		// access check
		updater.checkAccess(COMMAND_KEY);

		// check for Data Root set or not
		String dataRoot=req.getParameter(PARAMETER_DATA_ROOT);
		if (dataRoot!=null && dataRoot.length()==0) {
			throw new UpdaterException("Invalid Data Root value. Path cannot be blank [ "+dataRoot+"]");
		}

		// copy data root to ISystemSettings
		updater.getSystemSettings().setDataRoot(dataRoot);
		
		// check for onlineRepositoryUrl
		String onlineRepositoryAddress=req.getParameter(PARAMETER_ONLINE_REPOSITORY);
		// copy onlineRepositoryAddress to ISystemSettings
		updater.getSystemSettings().setOnlineRepositoryAddress(onlineRepositoryAddress);

		// check for proxyServer
		String proxyServer=req.getParameter(PARAMETER_PROXY_SERVER);
		// copy proxyServer to ISystemSettings
		updater.getSystemSettings().setProxyServer(proxyServer);

		// check for proxyPort
		String proxyPort=req.getParameter(PARAMETER_PROXY_PORT);
		// copy proxyPort to ISystemSettings
		updater.getSystemSettings().setProxyPort(proxyPort);
		
		// check for protectOnUpload flag set or not
		// copy protectOnUpload flag to ISystemSettings
		String protectOnUpload=req.getParameter(PARAMETER_PROTECT_ON_UPLOAD);
		if (protectOnUpload!=null) {
			updater.getSystemSettings().setProtectOnUpload(protectOnUpload);
		}

		// get Old and New Admin Passwords
		String oldAdminPassword=req.getParameter(PARAMETER_OLD_ADMIN_PWD);
		String newAdminPassword=req.getParameter(PARAMETER_NEW_ADMIN_PWD);
		
		// process password only if values changed
		if (oldAdminPassword==null || newAdminPassword==null || oldAdminPassword.equals(newAdminPassword)) {
			Logger.log("Admin password has not been changed either because old password equals new password, or values were not entered.", "updater", Logger.LEVEL_INFO);
		} else {
			updater.getSystemSettings().changePassword("admin", oldAdminPassword, newAdminPassword);
		}

		// save settings
		updater.getSystemSettings().save();
	}
	
}
