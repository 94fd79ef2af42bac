/*
 * Settings edit command registered under the key "settings". Each request runs the base processing
 * and then passes that key to updater.checkAccess, with no other work in this class.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Edit application settings.
 */
public class Settings extends BaseCommand {
	public static final String	COMMAND_KEY	= "settings";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, Settings.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		updater.checkAccess(getKey());
	}

}
