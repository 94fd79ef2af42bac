/*
 * Stores an uploaded update file in the connected deployment's local updates repository. The
 * deployment root sent in the form must match the connected deployment's path. At least one file
 * must be uploaded, and only the first is used. The stored name is the base name of the client's
 * file name, or a timestamped ".bar" name when there is none. After storing, a readme copy is
 * attempted with this object as event listener, and all listener callbacks do nothing. If that
 * copy fails, the stored file is deleted and the exception is rethrown.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.BaseException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.api.IUpdateDeployerEventListener;
import com.dalvavo.updater.api.UpdateDeployerEvent;
import com.dalvavo.util.FileUtil;
import com.dalvavo.webframework.FrameworkException;
import com.dalvavo.webframework.api.ICommand;
import com.dalvavo.webframework.multipart.UploadFileInfo;
import com.dalvavo.webframework.multipart.UploadHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Add a new update to the updates repository</p>
 */
public class AddUpdate extends BaseCommand implements IUpdateDeployerEventListener {
	public static final String COMMAND_KEY="add_update";

	public static final String PARAMETER_DEPLOYMENT_ROOT="deploymentRoot";

	/**
	 * <p>Register class with factory so it is discoverable and accessible.</p>
	 */
	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, AddUpdate.class.getName());
	}

	/** {@inheritDoc} */
	@Override
	public String getKey() {
		return COMMAND_KEY;
	}
	
	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		// access check
		updater.checkAccess(COMMAND_KEY);
		
		// check for required parameters
		UploadHandler uplHandler = (UploadHandler)multipartData_;

		// The parameter is read from the upload handler's parsed fields rather than
		// req.getParameter.
		String deploymentRoot=uplHandler.getRequestParams().get(PARAMETER_DEPLOYMENT_ROOT);
		if(deploymentRoot==null || deploymentRoot.length()==0) {
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER+" '"+PARAMETER_DEPLOYMENT_ROOT+"'");
		}
		
		// This rejects a form whose deployment root names any deployment other than the one
		// connected in this session.
		if (!deploymentRoot.equals(updater.getConnectedDeployment().getDeploymentPath())) {
			throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_SAVE_DEPLOYMENT_RECORDS+" '"+PARAMETER_DEPLOYMENT_ROOT+"'");
		}
		
		// update file
		if(uplHandler.getFiles()==null || uplHandler.getFiles().size()<1) {
			throw new UpdaterException(UpdaterException.MESSAGE_MISSING_UPDATE_FILE);
		}
		// validate content
		// copy update to appropriate repository location
		Object[] ob=uplHandler.getFiles().toArray();
		// Only the first uploaded file is used, and any others are ignored.
		byte[] updatesFileContents=((UploadFileInfo)ob[0]).getFileContents();
		// Files under 25 bytes are rejected; for example, a 24-byte upload fails with "Size:24" in
		// the message.
		if (updatesFileContents.length<25) {
			throw new UpdaterException(UpdaterException.MESSAGE_UPDATE_FILE_IS_CORRUPT+". Size:"+updatesFileContents.length);
		}
		
		// update file name
		String fileName=baseName(((UploadFileInfo)ob[0]).getFileName());
		
		// generate a time-stamped name when none was given
		if(fileName==null) {
			// The quoted parts are literal text, so the name is a fixed prefix followed by
			// year-month-day_hour_minute_second.
			SimpleDateFormat date=new SimpleDateFormat("'bridgeway_update_archive_'yyyy'-'MM'-'dd'_'HH'_'mm'_'ss");
			fileName=date.format(new Date(System.currentTimeMillis()))+".bar";
		}
		
		// The file is stored before the readme copy, which is why the catch below must remove it.
		updater.getConnectedDeployment().getLocalUpdatesRepository().addAvailableUpdate(updatesFileContents, fileName);
		try {
			updater.copyReadMeFile(FileUtil.removesSuffix(fileName),this);
		} catch (Exception e) {
			// delete file from available updates if we cannot copy it
			Logger.log("Cannot copy ["+fileName+"]. "+BaseException.stackTrace(e), "updater", Logger.LEVEL_INFO);
			// The path is rebuilt as the deployment path plus "/.updates/available/" plus the file
			// name. The result of delete is ignored.
			StringBuffer filename=new StringBuffer();
			filename.append(updater.getConnectedDeployment().getDeploymentPath());
			filename.append("/.updates/available/");
			filename.append(fileName);
			File file=new File(filename.toString());
			file.delete();
			// The original exception is rethrown so the caller still sees the failure.
			throw e;
		}
	}

	/**
	 * <p>Returns the last name component of a file name sent by the client, or null if it has none.</p>
	 */
	private static String baseName(String name) {
		if (name==null) {
			return null;
		}
		String base=name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))+1);
		// A name ending in a separator, such as "dir/", leaves an empty base, so null is returned
		// and the caller falls back to a timestamped name. "." and ".." are refused so the name
		// cannot point at a directory.
		if (base.length()==0 || ".".equals(base) || "..".equals(base)) {
			return null;
		}
		return base;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onBeforeDeploy(UpdateDeployerEvent event) {}
	/** {@inheritDoc} */
	@Override
	public void onAfterDeploy(UpdateDeployerEvent event) {}
	/** {@inheritDoc} */
	@Override
	public void onBeforeUndeploy(UpdateDeployerEvent event) {}
	/** {@inheritDoc} */
	@Override
	public void onAfterUndeploy(UpdateDeployerEvent event) {}
	/** {@inheritDoc} */
	@Override
	public void onError(UpdateDeployerEvent event) {}
	/** {@inheritDoc} */
	@Override
	public void onUpdateProgress(UpdateDeployerEvent event) { }

}
