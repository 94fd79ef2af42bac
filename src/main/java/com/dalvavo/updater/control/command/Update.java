/*
 * View command that registers under the key "update" and inherits all request handling from
 * BaseCommand.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;

/**
 * Update view command
 */
public class Update 
	extends BaseCommand {
	public static final String COMMAND_KEY = "update";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, Update.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}
}
