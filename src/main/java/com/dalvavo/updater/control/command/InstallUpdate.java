/*
 * Installs an update into the connected deployment and publishes its progress in the session
 * attribute "installUpdateProgress", which ProgressInfo polls. The command acts as the deployer
 * listener. process stores the request in request_, and the error and progress callbacks use it to
 * put the event's progress object in the session and wake every thread waiting on that object. The
 * callbacks therefore depend on process having run first on the same instance.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.api.IUpdateDeployerEventListener;
import com.dalvavo.updater.api.IUpdatesManager;
import com.dalvavo.updater.api.UpdateDeployerEvent;
import com.dalvavo.util.OperationProgress;
import com.dalvavo.webframework.FrameworkException;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Install an update into the connected deployment.
 */
public class InstallUpdate extends BaseCommand implements IUpdateDeployerEventListener {
	public static final String	COMMAND_KEY	= "install_update";

	/**
	 * parameters
	 */
	public static final String	PARAMETER_UPDATE_ID	= "updateId";

	/**
	 * Set at the start of process; the listener callbacks reach the session through it.
	 */
	private HttpServletRequest request_;

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, InstallUpdate.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		request_ = req;
		OperationProgress op = new OperationProgress();
		// An empty step at zero is stored before the base processing and the checks, so a poll
		// started now finds a progress object even if a later check throws.
		op.update("", 0.0F);
		request_.getSession().setAttribute("installUpdateProgress", op);
		super.process(req, res);
		updater.checkAccess(getKey());

		String updateId = req.getParameter(PARAMETER_UPDATE_ID);
		if (updateId == null || updateId.length() == 0) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER + " '" + PARAMETER_UPDATE_ID + "'");
		}
		else if (updater.getConnectedDeploymentPath().equals(IUpdatesManager.MESSAGE_NOT_CONNECTED)) {
			throw new FrameworkException(UpdaterException.MESSAGE_CANNOT_INSTALL_UPDATE + " '" + PARAMETER_UPDATE_ID + "'. " + IUpdatesManager.MESSAGE_NOT_CONNECTED);
		}
		else {
			updater.installUpdate(updateId, this);
		}
	}

	@Override
	public void onBeforeDeploy(UpdateDeployerEvent event) {
	}

	@Override
	public void onAfterDeploy(UpdateDeployerEvent event) {
	}

	@Override
	public void onBeforeUndeploy(UpdateDeployerEvent event) {
	}

	@Override
	public void onAfterUndeploy(UpdateDeployerEvent event) {
	}

	@Override
	public void onError(UpdateDeployerEvent event) {
		// The event source is an Object array whose fourth element holds the progress object, or
		// null.
		Object evtData[] = (Object[]) event.getSource();
		OperationProgress operationProgress = (OperationProgress) evtData[3];
		if (operationProgress == null) {
			// the progress object that process put in the session, on which progress polls wait
			operationProgress = (OperationProgress) request_.getSession().getAttribute("installUpdateProgress");
			// With no progress object in the event, the session's object is marked "Error" at 1.0F
			// so that waiting pollers see the error.
			operationProgress.update("Error", 1.0F);
		}
		request_.getSession().setAttribute("installUpdateProgress", operationProgress);
		// notifyAll requires holding the object's monitor, so the call sits inside synchronized;
		// without that lock Java throws IllegalMonitorStateException.
		synchronized (operationProgress) {
			operationProgress.notifyAll();
		}
	}

	@Override
	public void onUpdateProgress(UpdateDeployerEvent event) {
		Object evtData[] = (Object[]) event.getSource();
		OperationProgress operationProgress = (OperationProgress) evtData[3];
		request_.getSession().setAttribute("installUpdateProgress", operationProgress);
		synchronized (operationProgress) {
			operationProgress.notifyAll();
		}
	}
}
