/*
 * Handles the "logs" command by registering itself under that key when the class loads, then
 * running the base processing followed by an access check for the same key.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View logs
 */
public class Log 
	extends BaseCommand {
	public final static String COMMAND_KEY = "logs";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, Log.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}
	@Override
	public void processCommand(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.processCommand(req, res);
		// Access is checked only after the base processing has finished.
		updater.checkAccess(getKey());
	}
}
