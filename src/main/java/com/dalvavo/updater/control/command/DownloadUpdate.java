/*
 * Streams an update archive to the caller as an attachment. After logging and an access check
 * under "download_update", it connects the updater to the deployment given by application name and
 * version. It then looks up the update id in that deployment's local repository and serves the
 * file at the recorded path, optionally replaced by a protected copy.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.api.IBarProtection;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.webframework.FileServe;
import com.dalvavo.webframework.api.ICommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Download an update from server side. Usually, executed from the client updater.
 */
public class DownloadUpdate extends BaseCommand {
	public static final String	COMMAND_KEY	= "download_update";

	/**
	 * parameters
	 */
	public static final String	PARAMETER_UPDATE_ID	= "updateId";
	public static final String	PARAMETER_APPLICATION_NAME	= "applicationName";
	public static final String	PARAMETER_APPLICATION_VERSION	= "applicationVersion";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, DownloadUpdate.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Logger.log("access " + req.getRemoteAddr() + " " + this.getClass().getName() + " " + (req.getQueryString() != null ? req.getQueryString() : ""), "updater", Logger.LEVEL_INFO);
		updater.checkAccess(getKey());

		String updateId = req.getParameter(PARAMETER_UPDATE_ID);
		String appName = req.getParameter(PARAMETER_APPLICATION_NAME);
		String appVersion = req.getParameter(PARAMETER_APPLICATION_VERSION);
		// Connecting must come first, because the lookup on the next line reads the connected
		// deployment rather than one chosen by a parameter.
		updater.connectToDeployment(appName, appVersion);
		UpdateMetadata updateData = updater.getConnectedDeployment().getLocalUpdatesRepository().findAvailableUpdate(updateId);

		File updateFile = new File(updateData.getPath());
		if (updateFile.exists()) {
			// Protection applies only when the setting equals "TRUE" ignoring case; any other
			// value, such as "yes", serves the original file. The file served is the one at the
			// path protect returns, so its name becomes the download name.
			if ("TRUE".equalsIgnoreCase(updater.getSystemSettings().getProtectOnUpload())) {
				IBarProtection barProtection = (IBarProtection) ServiceLocator.getInstance().makeAndInject(IBarProtection.class.getName()); 
				updateFile = new File (barProtection.protect(updateFile.getAbsolutePath()));
			}
			InputStream is = new FileInputStream(updateFile);
			FileServe fs = new FileServe();
			fs.writeFile(res, is, updateFile.getName(), "application/octet-stream", "attachment");
		}
		else {
			// The message names the recorded path, since protection is only attempted for files
			// that exist.
			throw new UpdaterException("File [" + updateData.getPath() + "] doesn't exist.");
		}
	}

}
