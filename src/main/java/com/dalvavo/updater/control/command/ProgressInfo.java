/*
 * Long poll for install progress: the client sends the number of steps it has already seen. The
 * request blocks while the session's progress list still has exactly that many entries.
 * InstallUpdate's callbacks wake it with notifyAll on the same object.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.util.OperationProgress;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Notification on installation progress
 */
public class ProgressInfo extends BaseCommand {
	public static final String	COMMAND_KEY	= "progress_info";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, ProgressInfo.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		updater.checkAccess(getKey());
		String step = req.getParameter("step");
		OperationProgress operationProgress = (OperationProgress) req.getSession().getAttribute("installUpdateProgress");
		// Without a step or a progress object, the request returns at once. For example, step "2"
		// with 2 entries waits, and a third entry followed by a notify releases it. The loop
		// checks again after each wake.
		if (step != null && operationProgress != null) {
			synchronized (operationProgress) {
				while (step.equals(String.valueOf(operationProgress.getProgress().size()))) {
					operationProgress.wait();
				}
			}
		}
	}
}
