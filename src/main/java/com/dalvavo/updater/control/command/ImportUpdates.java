/*
 * Imports updates from a remote repository URL into the local repository, then copies each
 * available update's readme into the connected deployment. When a readme copy throws, the failure
 * is logged and that update's entry under the deployment's .updates/available directory is
 * deleted. The command passes itself to copyReadMeFile as the listener, and its listener callbacks
 * are all empty, so those events have no effect here.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.BaseException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.api.IUpdateDeployerEventListener;
import com.dalvavo.updater.api.UpdateDeployerEvent;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.webframework.api.ICommand;

import java.io.File;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * import updates from remote repository into local repository.
 */
public class ImportUpdates extends BaseCommand implements IUpdateDeployerEventListener{
	public static final String	COMMAND_KEY	= "import_updates";

	/**
	 * parameters
	 */
	public static final String	PARAMETER_REPOSITORY_URL	= "repositoryUrl";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, ImportUpdates.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		updater.checkAccess(getKey());
		String remoteRepository = req.getParameter(PARAMETER_REPOSITORY_URL);
		// A missing or malformed parameter makes the URL constructor throw, so nothing is
		// imported.
		URL repositoryAddress = new URL(remoteRepository);
		updater.importUpdates(repositoryAddress);
		// Copy Readme files into deployment
		UpdateMetadata result[] = new UpdateMetadata[0];
		// The list is read after the import, so the loop covers the updates just imported as well
		// as older ones.
		result = updater.getConnectedDeployment().getLocalUpdatesRepository().getAvailableUpdates().values().toArray(result);  
		for (UpdateMetadata updateMetadata : result) {
			try {
				updater.copyReadMeFile(updateMetadata.getId(), this);
			}
			catch(Exception e) {
				Logger.log("Cannot copy [" + updateMetadata.getId() + "]. " + BaseException.stackTrace(e), "updater", Logger.LEVEL_INFO);
				// delete the available update whose readme could not be copied
				StringBuffer filename = new StringBuffer();
				// Example: deployment path /srv/app and id 17 give /srv/app/.updates/available/17.
				// File.delete returns false instead of throwing when it cannot delete.
				filename.append(updater.getConnectedDeployment().getDeploymentPath());
				filename.append("/.updates/available/");
				filename.append(updateMetadata.getId()); 
				File file = new File(filename.toString());
				file.delete();
			}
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
	}

	@Override
	public void onUpdateProgress(UpdateDeployerEvent event) {
	}
}
