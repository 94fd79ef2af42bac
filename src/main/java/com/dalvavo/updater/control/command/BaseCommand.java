package com.dalvavo.updater.control.command;

import com.dalvavo.security.User;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.api.IUpdatesManager;
import com.dalvavo.webframework.Command;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Base abstract class for all Updater commands. 
 * Implements checks and initializations that are common to all command classes. Provides a link to update Manager in Command class extensions.</p>
 */
public abstract class BaseCommand extends Command {
	/** Updates Manager object linking to updates manager of current user */
	protected IUpdatesManager updater = null;
	
	/** 
	 * <p>Processes each Request and guards for the Updates Manager user object to be loaded and initialized in user session. <br/>
	 * if not creates a link using Service Locator and initiates it.</p>
	 */
	@Override
	public void processCommand(HttpServletRequest req, HttpServletResponse res) throws Exception {
		if (updater==null) {
			updater=(IUpdatesManager)req.getSession().getAttribute("updater");
		}
		if (updater==null) {
			try {
				updater=(IUpdatesManager)ServiceLocator.getInstance().makeAndInject(IUpdatesManager.class.getName());
				updater.setUser((User)req.getSession().getAttribute("user"));
			} catch (ServiceLocatorException e) {
				throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_LOAD_UPDATESMANAGER_IMPLEM);
			}
			req.getSession().setAttribute("updater", updater);
		}
		super.processCommand(req, res);
	}

}
