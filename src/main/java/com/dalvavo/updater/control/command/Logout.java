/*
 * Handles the "logout" command: it registers under its key when the class loads, runs the base
 * processing, and then invalidates the request's session.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Log out the current user
 */
public class Logout 
	extends BaseCommand {
	public final static String COMMAND_KEY = "logout";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, Logout.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}
	@Override
	public void processCommand(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.processCommand(req, res);
		// invalidate session
		if (req.getSession() != null) {
			// Invalidating unbinds every attribute stored in the session, so later requests start
			// without the user's session state.
			req.getSession().invalidate();	
		}
	}
}
