/*
 * Shows an update's readme. It finds a file in the connected deployment's readmes directory whose
 * name contains the update id followed by "README", ignoring case. It reads that file as UTF-8
 * into the session attribute "readUpdate" and redirects to the readme view.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.BaseException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the readme file of an update
 */
public class ReadUpdate extends BaseCommand {
	public static final String	COMMAND_KEY	= "read_update";

	/**
	 * parameters.
	 */
	public static final String	PARAMETER_UPDATE_ID	= "updateId";
	public static final String	PARAMETER_README = "README";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, ReadUpdate.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		String filepath = "";
		String updateId = req.getParameter(PARAMETER_UPDATE_ID);
		StringBuffer filelocation = new StringBuffer();
		filelocation.append(updater.getConnectedDeployment().getDeploymentPath());
		filelocation.append("/readmes/");
		// Example: update id 42 gives "42README", which matches a file named 42readme.txt. When
		// several files match, the last one in listing order wins.
		String fileName = updateId + PARAMETER_README;
		// getting all files from directory
		File[] files = new File(filelocation.toString()).listFiles();
		// getting files that contain qualifiers from the string fileName
		if (files != null) {
			for (File file : files) {
				if ((file.getName().toUpperCase()).contains(fileName.toUpperCase()) && file.isFile()) {
					filepath = filelocation.toString() + file.getName();
				}
			}
		}
		// read the file using the found filepath
		String fileContent = "";
		try {
			byte[] encodedContent = Files.readAllBytes(Paths.get(filepath));
			fileContent = new String(encodedContent, "UTF-8");
		}
		catch (IOException e) {
			Logger.log("Unable to read [" + fileName + "]. " + BaseException.stackTrace(e), "updater", Logger.LEVEL_INFO);
		}
		finally {
			req.getSession().setAttribute("readUpdate", fileContent);
			res.sendRedirect("view/readMeUpdate.jsp");
		}
	}
}
