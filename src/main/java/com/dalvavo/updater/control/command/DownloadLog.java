/*
 * Serves a log file as an attachment. After logging the access and checking access under the
 * "add_deployment" key, it looks for the requested file name in the logs directory of each
 * deployment in listing order. It streams the first match that exists inside that directory and
 * stops there. If no deployment has such a file, nothing is written to the response.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.webframework.FileServe;
import com.dalvavo.webframework.api.ICommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Download a log file.
 */
public class DownloadLog extends BaseCommand {
	public static final String	COMMAND_KEY	= "download_log";

	/**
	 * parameters
	 */
	public static final String	PARAMETER_FILE_NAME	= "fileName";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, DownloadLog.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Logger.log("access " + req.getRemoteAddr() + " " + this.getClass().getName() + " " + (req.getQueryString() != null ? req.getQueryString() : ""), "updater", Logger.LEVEL_INFO);
		updater.checkAccess("add_deployment");
		
		String fileName = req.getParameter(PARAMETER_FILE_NAME);
		// Search the file in all deployments
		IDeployment deployments[] = updater.listDeployments();
		// iterate through all deployments to find the requested file
		for (IDeployment deployment : deployments) {
			// get the full path file name
			String logsPath = deployment.getLocalUpdatesRepository().getLogsPath() + "/";
			String filePath = logsPath + fileName;
			File logFile = new File(filePath);
			// isWithin skips names that resolve outside the logs directory; for example, fileName
			// "../x" under logs path /data/logs/ resolves to /data/x, which lacks the /data/logs/
			// prefix.
			if (isWithin(new File(logsPath), logFile) && logFile.exists()) {
				InputStream is = new FileInputStream(logFile);
				FileServe fs = new FileServe();
				fs.writeFile(res, is, logFile.getName(), "application/octet-stream", "attachment");
				break;
			}
		}
	}

	private static boolean isWithin(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/logs2 from matching the base
		// /data/logs.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
}
