/*
 * Installs or uninstalls one update archive in a deployment and reports progress and events along
 * the way. Call setDeployment and then setUpdateArchive before deploy or undeploy: the second
 * builds the logger from the deployment's logs path and may register a script-built listener.
 * deploy validates the archive, copies it to the installing folder, backs up current files,
 * extracts the archive and deletes its listed files, then moves the archive to the installed
 * folder. undeploy validates, restores the backups and moves the archive to the available folder.
 * Both runs go through progress and fireEvent, which call listeners by reflection.
 */
package com.dalvavo.updater;

import com.dalvavo.BaseException;
import com.dalvavo.api.util.IScriptEngine;
import com.dalvavo.system.ConfigurationException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IUpdateDeployValidator;
import com.dalvavo.updater.api.IUpdateDeployer;
import com.dalvavo.updater.api.IUpdateDeployerEventListener;
import com.dalvavo.updater.api.IUpdateUndeployValidator;
import com.dalvavo.updater.api.IUpdateValidator;
import com.dalvavo.updater.api.UpdateDeployerEvent;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.FileUtil;
import com.dalvavo.util.OperationProgress;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.event.EventListenerList;

public class UpdateDeployer implements IUpdateDeployer
{

	/**
	 * Supplies the deployment root and every repository folder (installing, installed,
	 * uninstalling, available, logs); setupLogger reads it, so it must be set before
	 * setUpdateArchive.
	 */
	private IDeployment deployment_        = null;
	/**
	 * Created by setupLogger for the current update and step; deploy and undeploy call close on it
	 * in their finally blocks.
	 */
	Logger              logger_            = null;
	private UpdateMetadata     updateArchive_     = null;

	/**
	 * Shared with each UpdateArchiveExtractor, so extraction, backup, restore and deletion all go
	 * through one manager built around this deployer.
	 */
	public final DeployerFileManager fileManager_;

	/**
	 * Runs once when the class loads, registering this class with ServiceLocator under the
	 * IUpdateDeployer interface name.
	 */
	static
	{
		ServiceLocator.getInstance().register(IUpdateDeployer.class.getName(), UpdateDeployer.class.getName());
	}

	/**
	 * Built in the constructor and never null; each progress call updates it, and every event
	 * carries it.
	 */
	protected                   OperationProgress progress_        = null;

	/**
	 * Set to the failing UpdateDeployException before onError fires, so listeners handling onError
	 * can read the cause.
	 */
	public Exception onErrorException = null;

	/**
	 * Last fraction passed to progress; error and validation messages reuse it, so they change the
	 * text without moving the progress value.
	 */
	private float currentProgress_ = 0.0f;

	public UpdateDeployer()
	{
		fileManager_ = new DeployerFileManager(this);
		progress_ = new OperationProgress(); // initialized so no NULLs
		currentProgress_ = 0.0f;
	}

	/**
	 * Installs the update.
	 * 
	 * Backs up the existing files, updates them from the update archive
	 * and moves the archive to the installed folder.
	 *
	 * @return always false
	 * @throws UpdateDeployException
	 * 
	 */
	@Override
	public boolean deploy() throws UpdateDeployException
	{
		// Any UpdateDeployException below is recorded, sent as onError and rethrown; the finally
		// block then reports 1.0 and closes the logger, on success and on failure alike.
		try
		{
			assert (null != logger_)         : "logger_ cannot be null."; 
			assert (null != deployment_)     : "deployment_ cannot be null.";
			assert (null != updateArchive_)  : "updateArchive_ cannot be null.";

			logger_.info("Started installing " + updateArchive_.getId());
			progress("Started installing " + updateArchive_.getId(),0.2f, updateArchive_);

			if (null == updateArchive_)
			{
				throw new UpdateDeployException("Cannot install update. Update archive is null. ");
			}

			// Listeners, including any built from deployer script rules, run before validation and
			// before any file is touched.
			fireEvent(updateArchive_, "onBeforeDeploy");

			// Validate the update for installing
			ValidationInfo validationInfo = validate(updateArchive_, OPERATION_DEPLOY);

			// A failed validation stops the run before the archive is copied or any file is backed
			// up.
			if (!validationInfo.isValid())
			{
				logger_.error("Validation of Update ["+updateArchive_.getPath()+"] failed.");
				logger_.error(Arrays.toString(validationInfo.getValidationMessages().toArray()));
				throw new UpdateDeployException("Cannot install update " + updateArchive_.getId() + ". " + Arrays.toString(validationInfo.getValidationMessages().toArray()));
			}


			// Copy Update to installing folder
			logger_.info("Copying "+updateArchive_.getPath()+" to "+deployment_.getLocalUpdatesRepository().getInstallingUpdatesPath());

			try
			{
				// This copy in the installing folder is the one finishUpdateInstall later moves
				// into the installed folder.
				FileUtil.copyFile(updateArchive_.getPath(), deployment_.getLocalUpdatesRepository().getInstallingUpdatesPath());
			}
			catch (IOException e)
			{
				logger_.error("Cannot copy to installing folder." + e);
				throw new UpdateDeployException("Cannot copy to installing folder." + e, e);
			}

			progress("Backup started for " + updateArchive_.getId(),0.15f, updateArchive_);

			try
			{
				// The backup must finish before extraction, because restoreExistingFiles in the
				// catch below and in undeploy depends on it.
				fileManager_.backupExistingFiles();
			}
			catch (Exception e)
			{
				String msg = "Cannot backup existing files. ";
				logger_.error(msg + e);
				throw new UpdateDeployException(msg +  e.toString(), e);
			}

			progress("Backup finished for " + updateArchive_.getId(),0.3f, updateArchive_);

			progress("Deploying updates for " + updateArchive_.getId(),0.35f, updateArchive_);

			try
			{
				updateDeployment();
			}
			catch (Exception e)
			{
				String msg = "Cannot update existing files.";
				logger_.error(msg + e);
				try
				{
					// A failed update is rolled back from the backup; if the rollback also fails,
					// the thrown exception's cause is the rollback error, and its message carries
					// the original stack trace.
					fileManager_.restoreExistingFiles();
				}
				catch (Exception e1)
				{
					throw new UpdateDeployException(msg +  BaseException.stackTrace(e) + ". " + e1, e1);
				}

				throw new UpdateDeployException(msg +  e, e);
			}

			progress("Moving temporary files " + updateArchive_.getId(),0.75f, updateArchive_);
			
			try
			{
				// Only an IOException is caught here, and no restore is attempted, because the
				// deployment files are already updated at this point.
				finishUpdateInstall();
			}
			catch (IOException e)
			{
				String msg = "Cannot finish installing update.";
				logger_.error(msg + e);
				throw new UpdateDeployException(msg +  e.toString(), e);
			}

			fireEvent(updateArchive_, "onAfterDeploy");
			logger_.info("Finished installing " + updateArchive_.getId());

		}
		catch (UpdateDeployException e)
		{
			onErrorException = e;
			fireEvent(updateArchive_, "onError");
			progress("Install error " + updateArchive_.getId() + " " + e.getMessage(), currentProgress_, updateArchive_);

			throw e;
		}
		finally
		{
			progress("Finished installing " + updateArchive_.getId(),1.0f, updateArchive_);
			logger_.close();
		}

		return false;
	}


	/**
	 * Moves the installing copy to the installed folder. If the move fails, it copies the original
	 * archive there and deletes the installing copy. It then stamps the installed file and removes
	 * the original archive, or schedules its removal at JVM exit.
	 */
	private void finishUpdateInstall() throws IOException
	{
		File updateFile = new File(updateArchive_.getPath());
		String fileName = updateFile.getName();
		File installingFile = new File(deployment_.getLocalUpdatesRepository().getInstallingUpdatesPath() + "/" + fileName);

		progress("Moving [" + FileUtil.correctPath(installingFile.getAbsolutePath()) +
		  "] to ["+ deployment_.getLocalUpdatesRepository().getInstalledUpdatesPath()+"]",0.9f, updateArchive_);

		if (!FileUtil.moveFile(installingFile.getAbsolutePath(), deployment_.getLocalUpdatesRepository().getInstalledUpdatesPath()))
		{
			// if it cannot be moved, copy it and delete the installing file
			FileUtil.copyFile(updateArchive_.getPath(), deployment_.getLocalUpdatesRepository().getInstalledUpdatesPath());
			File instFile = new File(installingFile.getAbsolutePath());

			boolean deleted = instFile.delete();
			if (!deleted)
			{
				logger_.error("Could neither move to installed folder, nor delete update " +
				   instFile.getPath() + ". The reason is unknown.");
			}
		}

		// Built from the same file name, so the existence check covers both the move and the copy
		// route.
		File installedFile = new File(deployment_.getLocalUpdatesRepository().getInstalledUpdatesPath() + "/" + fileName);

		if (installedFile.exists())
		{
			// Setting the modification time to now marks when the update was installed.
			installedFile.setLastModified(System.currentTimeMillis());
		}
		else
		{
			logger_.error("Something went wrong while installing " + updateArchive_.getId() + ". File " +
				updateArchive_.getPath() + " was not moved to " + deployment_.getLocalUpdatesRepository().getInstalledUpdatesPath());
		}

		// If the archive cannot be deleted now, deleteOnExit schedules its removal when the JVM
		// stops.
		boolean deleted = updateFile.delete();
		if (!deleted) updateFile.deleteOnExit();

	}


	/**
	 * Extracts the archive into the deployment through the shared fileManager_, then removes each
	 * file in the archive's delete list. Extraction runs first, so the delete loop works on the
	 * tree that extraction has already written.
	 */
	private void updateDeployment() throws UpdateDeployException
	{

		logger_.info("Installing updates from [" + updateArchive_.getPath() + "] under  " + deployment_.getDeploymentPath());

		try
		{
			UpdateArchiveExtractor updateExtractor = new UpdateArchiveExtractor();
			updateExtractor.fileManager = this.fileManager_;
			updateExtractor.extract(updateArchive_.getPath());
		}
		catch (Exception e)
		{
			throw new UpdateDeployException(e.toString(), e);
		}

    	Collection <String> toBeDeleted = updateArchive_.getDeleteFiles();
    	Collection <String> toBeUpdated = getUpdateArchive().getUpdateFiles();
    	Boolean ignoreDelete = false;
		// Each name is resolved relative to the deployment root, and only names that pass the
		// containment check are deleted.
		for (String fileName: toBeDeleted)
		{
	      ignoreDelete = false;
	      logger_.info("Deleting "+fileName);
	      File file = new File(deployment_.getDeploymentPath() +"/"+ fileName );

	      // A name such as "../other/x" resolves outside the root, so it is logged and skipped
	      // rather than deleted.
	      if (!isInsideDeployment(file)) {
	    	  logger_.error("Deleting the file " + fileName + " Failed, it is outside of " + deployment_.getDeploymentPath());
	    	  continue;
	      }

	      // On Windows, names are compared ignoring case, and a name that is also in the update
	      // list is kept: deleting it would remove the file that extraction has just written.
	      for (String updatedFile: toBeUpdated) {
	    	  if (fileName.equalsIgnoreCase(updatedFile)){
	    		  if (System.getProperty("os.name").startsWith("Windows")) {
	    			  ignoreDelete=true;
	    		  }
	    	  }
	      }
	      if (file.exists() && !ignoreDelete){
	    	  // The relative name is passed on, not the resolved File, so fileManager_ resolves
	    	  // the path itself.
	    	  fileManager_.deleteFile(fileName);
	      } else {
	    	  logger_.error("Deleting the file " + fileName + " Failed, it does not exist");
	      }
		}

	}



	/**
	 * getCanonicalPath resolves "..", "." and links before the comparison. For example, with root
	 * /opt/app, /opt/app/lib/a.jar passes, while /opt/app2/x and /opt/app itself fail: the first
	 * lacks the "/opt/app/" prefix and the second is no longer than the prefix.
	 */
	private boolean isInsideDeployment(File file) throws UpdateDeployException
	{
		try
		{
			String base = new File(deployment_.getDeploymentPath() + "/").getCanonicalPath();
			String target = file.getCanonicalPath();
			// A separator is appended only when the root does not already end in one, as a
			// filesystem root such as "/" does, so the prefix never ends up doubled.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		}
		catch (IOException e)
		{
			throw new UpdateDeployException(e.toString(), e);
		}
	}

	/**
	 * Makes the logger for the given step.
	 *
	 * @param loggerName - prefix name for the logger object
	 * @param updateMetadata - update whose file name is used for the log file
	 *
	 * @return Logger object
	 * @throws ConfigurationException
	 */
	private Logger setupLogger(String loggerName, UpdateMetadata updateMetadata)  throws ConfigurationException
	{
		// The name is the step plus the update id; if the current logger already has that name, it
		// is reused and no new file is opened.
		String newLoggerName  = loggerName + updateMetadata.getId();

		if ((null != logger_) && (logger_.getName().equals(newLoggerName)))
			return logger_;

		String fileName = updateMetadata.getPath();

		File file = new File(fileName);

		SimpleDateFormat sdf = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss-z");
		// The log file name is the archive name without its suffix, plus the archive's
		// last-modified time, plus the step, so "patch.zip" under deploy gives
		// "patch_<time>.deploy.log".
		fileName = FileUtil.removesSuffix(file.getName()) + sdf.format(new Date(file.lastModified())) + "."+loggerName+".log";

		String filePath = deployment_.getLocalUpdatesRepository().getLogsPath() +"/"+fileName;

		logger_ = Logger.setFile(newLoggerName,filePath);

		return logger_;
	}


	/**
	 * Runs every general validator and then the validators for the given operation; any other
	 * operation value runs only the general ones. The result starts valid and becomes invalid once
	 * any validator fails, collecting all failure messages. A ServiceLocator failure gives an
	 * invalid result whose message is the stack trace.
	 */
	public ValidationInfo validate(UpdateMetadata updateMetadata, int operation)
	{
		logger_.info("Validating [" + updateMetadata.getPath() + "]");
		progress("Validating [" + updateMetadata.getId() + "]", currentProgress_, updateArchive_);

		ValidationInfo validationInfo = ValidationInfo.makeValid();

		Collection validators;
		try
		{
			validators = ServiceLocator.getInstance().makeImplementations(IUpdateValidator.class.getName()); // general validators
			if (operation == OPERATION_DEPLOY)
			{
				// install - specific validators
				validators.addAll(ServiceLocator.getInstance().makeImplementations(IUpdateDeployValidator.class.getName()));

			} else if (operation == OPERATION_UNDEPLOY)
			{
				// uninstall -specific validators
				validators.addAll(ServiceLocator.getInstance().makeImplementations(IUpdateUndeployValidator.class.getName()));
			}

			for (Object validator : validators)
			{
				// Each implementation must implement IUpdateValidator; otherwise the
				// ClassCastException is not caught here and leaves validate.
				IUpdateValidator updValidator = (IUpdateValidator) validator;
				ValidationInfo valInfo  = updValidator.validate(updateMetadata, deployment_);

				if (!valInfo.isValid()){
					validationInfo.setValid(false);
					validationInfo.getValidationMessages().addAll(valInfo.getValidationMessages());
				}
			}
		}
		catch (ServiceLocatorException e)
		{
			validationInfo.getValidationMessages().add(e.instanceStackTrace());
			validationInfo.setValid(false);
		}

		return validationInfo;
	}

	@Override
	public boolean undeploy() throws UpdateDeployException
	{
		// This follows the same error and finally handling as deploy: record the exception, fire
		// onError, rethrow, and always report 1.0 and close the logger.
		try
		{
			assert (logger_ != null) : "logger_ cannot be null.";
			assert (deployment_ != null) : "deployment_ cannot be null.";
			assert (updateArchive_ != null) : "updateArchive_ cannot be null.";

			logger_.info("Started uninstalling " + updateArchive_.getId());
			fireEvent(updateArchive_, "onBeforeUndeploy");

			if (null == updateArchive_)
			{
				throw new UpdateDeployException("Cannot unistall update. Update archive is null. ");
			}

			// Validate the update for uninstalling
			ValidationInfo validationInfo = validate(updateArchive_, OPERATION_UNDEPLOY);

			if (!validationInfo.isValid())
			{
				String msg = "Cannot uninstall update " + updateArchive_.getId() + ". " +
					Arrays.toString(validationInfo.getValidationMessages().toArray());

				logger_.error("Validation of Update ["+updateArchive_.getPath()+"] failed."+msg);

				throw new UpdateDeployException(msg);
			}

			// Copy Update to uninstalling folder
			logger_.info("Copying "+updateArchive_.getPath()+" to "+deployment_.getLocalUpdatesRepository().getUninstallingUpdatesPath());

			File uninstall = null;

			try
			{
				// The returned File is kept so that a failed restore can remove this uninstalling
				// copy again.
				uninstall = FileUtil.copyFile(updateArchive_.getPath(), deployment_.getLocalUpdatesRepository().getUninstallingUpdatesPath());
			}
			catch (IOException e)
			{
				logger_.error("Cannot copy to uninstalling folder." + e);
				throw new UpdateDeployException(e.toString(), e);
			}

			try
			{
				// Restores the files that deploy backed up before extraction.
				fileManager_.restoreExistingFiles();
			}
			catch (Exception e)
			{
				// If the copy cannot be deleted now, it is scheduled for deletion at JVM exit.
				if (!uninstall.delete()) uninstall.deleteOnExit();

				String msg = "Cannot restore existing files.";
				logger_.error(msg + e);
				throw new UpdateDeployException(msg +  e.toString(), e);
			}

			try
			{
				finishUpdateUninstall();
			}
			catch (IOException e)
			{
				String msg = "Cannot finish installing update.";
				logger_.error(msg + e);
				throw new UpdateDeployException(msg +  e.toString(), e);
			}

			fireEvent(updateArchive_, "onAfterUndeploy");
			logger_.info("Finished unistalling " + updateArchive_.getId());
		}
		catch (UpdateDeployException e)
		{
			onErrorException = e;
			fireEvent(updateArchive_, "onError");
			progress("Uninstall error " + updateArchive_.getId() + " " + e.getMessage(), currentProgress_, updateArchive_);

			throw e;
		}
		finally
		{
			progress("Finished uninstalling " + updateArchive_.getId(),1.0f, updateArchive_);
			logger_.close();
		}

		return false;
	}

	/**
	 * Does for uninstall what finishUpdateInstall does for install: it moves the uninstalling copy
	 * to the available folder, stamps it and removes the original archive. If the move fails, it
	 * copies from the uninstalling copy rather than from the original archive.
	 */
	private void finishUpdateUninstall() throws IOException
	{
		File updateFile = new File(updateArchive_.getPath());
		String fileName = updateFile.getName();

		File uninstallingFile = new File(deployment_.getLocalUpdatesRepository().getUninstallingUpdatesPath() + "/" + fileName);

		if (!FileUtil.moveFile(uninstallingFile.getAbsolutePath(), deployment_.getLocalUpdatesRepository().getAvailableUpdatesPath()))
		{
			// if it cannot be moved, copy it and delete the uninstalling file
			FileUtil.copyFile(uninstallingFile.getAbsolutePath(), deployment_.getLocalUpdatesRepository().getAvailableUpdatesPath());
			File uninstFile = new File(uninstallingFile.getAbsolutePath());

			boolean deleted = uninstFile.delete();
			if (!deleted)
			{
				logger_.error("Could neither move to available folder, nor delete update " +
				   uninstFile.getPath() + ". The reason is unknown.");
			}
		}

		File uninstalledFile = new File(deployment_.getLocalUpdatesRepository().getAvailableUpdatesPath() + "/" + fileName);

		if (uninstalledFile.exists())
		{
			uninstalledFile.setLastModified(System.currentTimeMillis());
		}
		else
		{
			logger_.error("Something went wrong while uninstalling " + updateArchive_.getId() + ". File " +
				updateArchive_.getPath() + " was not moved to " + deployment_.getLocalUpdatesRepository().getAvailableUpdatesPath());
		}

		boolean deleted = updateFile.delete();
		if (!deleted) updateFile.deleteOnExit();

	}


	@Override
	public IDeployment getDeployment()
	{
		return deployment_;
	}

	@Override
	public void setDeployment(IDeployment deployment)
	{
		deployment_ = deployment;
	}

	/**
	 * Holds class and listener pairs; fireEvent walks it two entries at a time.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	public UpdateMetadata getUpdateArchive()
	{
		return updateArchive_;
	}

	/**
	 * Notifies the listeners about an update event.
	 *
	 * Looks up on each listener a public method named methodName taking an
	 * UpdateDeployerEvent and calls it.
	 *
	 * @param update object
	 * @param methodName name of the listener method to call
	 */
	protected void fireEvent(UpdateMetadata update, String methodName)
	{
		// Each call builds a fresh event holding this deployer, the update, the logger, the
		// progress object and the current fraction as it is at the moment of firing.
		logger_.debug("Firing "+methodName+" for ["+update.getPath()+"]");

		UpdateDeployerEvent evt = new UpdateDeployerEvent(new Object[]{this, update, logger_, progress_,currentProgress_});

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners first to last, notifying
		// those that are interested in this event
		for (int i = 0; i < listeners.length; i += 2)
		{
			// Only entries registered under IUpdateDeployerEventListener are called, which is how
			// addEventListener stores them.
			if (listeners[i] == IUpdateDeployerEventListener.class)
			{
				IUpdateDeployerEventListener evtListener = (IUpdateDeployerEventListener) listeners[i + 1];
				Class cls = evtListener.getClass();
				try
				{
					// getMethod finds only public methods. A listener lacking the named method, or
					// throwing from it, has the error logged, and the remaining listeners still
					// run, so no listener can abort deploy or undeploy.
					Method meth = cls.getMethod(methodName, new Class[]
						{UpdateDeployerEvent.class});
					meth.invoke(evtListener, new Object[]
						{evt});
				}
				catch (Exception e)
				{
					logger_.error(BaseException.stackTrace(e));
				}

			}
		}

		logger_.debug("End firing "+methodName);

	}

	@Override
	public void addEventListener(IUpdateDeployerEventListener eventListener)
	{
		listenerList.add(IUpdateDeployerEventListener.class, eventListener);
	}

	@Override
	public void removeEventListener(IUpdateDeployerEventListener eventListener)
	{
		listenerList.remove(IUpdateDeployerEventListener.class, eventListener);

	}


	/**
	 * Must precede deploy or undeploy. updateArchive_ is assigned before the operation is checked,
	 * so an invalid operation value throws with the new archive already set.
	 */
	@Override
	public void setUpdateArchive(UpdateMetadata updateMetadata, int operation) throws UpdateDeployException
	{
		updateArchive_ 	= updateMetadata;

		try
		{
			switch (operation)
			{
			case OPERATION_UNDEPLOY : // uninstall
				setupLogger("undeploy", updateMetadata);
				break;
			case OPERATION_DEPLOY : // install
				setupLogger("deploy", updateMetadata);
				break;
			default:
				throw new ConfigurationException("Invalid operation : " + operation);
			}
		}
		catch (ConfigurationException e)
		{
			throw new UpdateDeployException("Cannot setup logger."+ e, e);
		}

		// install the deployment rules
		if (null != updateArchive_.getDeployerScriptRules())
		{
			try
			{
				IScriptEngine script = (IScriptEngine) ServiceLocator.getInstance().make(IScriptEngine.class.getName());

				script.put(IUpdateDeployer.class.getSimpleName(), this);
				script.put(UpdateMetadata.class.getSimpleName(), updateArchive_);

				// The script sees this deployer and the update under the simple interface and class
				// names (BeanShell cannot assign dotted names), and its result must implement
				// IUpdateDeployerEventListener.
				IUpdateDeployerEventListener rules = (IUpdateDeployerEventListener) script.eval(updateArchive_.getDeployerScriptRules());

				// Listeners are never removed here, so each call whose update has script rules
				// adds another listener.
				addEventListener(rules);
			}
			catch (Exception e)
			{
				throw new UpdateDeployException("Error setting up deployment rules."+ e, e);
			}

		}

	}

	/**
	 * Every progress step also fires onUpdateProgress, so listeners see each message together with
	 * the updated fraction.
	 */
	private void progress(String message, float percentage, UpdateMetadata update)
	{
		currentProgress_ = percentage;
		progress_.update(message, currentProgress_);
		fireEvent(update, "onUpdateProgress");
	}


	public OperationProgress getProgress()
	{
		return progress_;
	}


	/**
	 * Extracts only the readme from the archive, returning true on success and wrapping any
	 * failure in UpdateDeployException.
	 */
	@Override
	public boolean deployReadMeFile() throws UpdateDeployException
	{

		try {
			extractReadmeFile();
			return true;

		} catch (Exception e) {
			String msg = "Cannot update existing files.";
			throw new UpdateDeployException(msg +  e, e);

		}
	}
	
	private void extractReadmeFile() throws UpdateDeployException {

		logger_.info("Extracting readMe file from [" + updateArchive_.getPath() + "] under  " + deployment_.getDeploymentPath());

		try
		{
			// The extractor writes through the same fileManager_ that deploy uses.
			UpdateArchiveExtractor updateExtractor = new UpdateArchiveExtractor();
			updateExtractor.fileManager = this.fileManager_;
			updateExtractor.extractReadMe(updateArchive_.getPath());
		}
		catch (Exception e)
		{
			throw new UpdateDeployException(e.toString(), e);
		}
	}

}
