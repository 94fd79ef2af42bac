/*
 * Default view command: a static initializer registers the class under the ICommand interface name
 * and the key "deployment", and each request runs the base command processing before passing that
 * key to updater.checkAccess.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deployment the default view command
 */
public class Deployment extends BaseCommand {
	public static final String	COMMAND_KEY	= "deployment";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, Deployment.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	public void processCommand(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.processCommand(req, res);
		updater.checkAccess(getKey());
	}
}
