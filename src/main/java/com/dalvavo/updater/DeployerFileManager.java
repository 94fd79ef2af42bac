/*
 * Does the file work for one update on behalf of an UpdateDeployer, from which it reads the
 * logger, the target deployment and the update archive metadata. Before deployment it copies each
 * existing deployed file the update will replace or delete into a backup folder named after the
 * archive file; deployment writes zip entries into the deployment and deletes files whose content
 * still matches their backup. Undeploying copies the backups back, deletes files the update added
 * and prunes folders left empty. The newAddedFiles list is shared state and must be reset before
 * each pass that fills it.
 */
package com.dalvavo.updater;

import com.dalvavo.system.Logger;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;

class DeployerFileManager {

	private final UpdateDeployer deployer_;
	/**
	 * Names of update files with no earlier copy in the deployment; null until resetNewAddedFiles
	 * runs, so adding to it first would throw a NullPointerException.
	 */
	private ArrayList<String> newAddedFiles;

	void resetNewAddedFiles() {
		newAddedFiles = new ArrayList<String>();
	}

	public DeployerFileManager(UpdateDeployer deployer)
	{
		deployer_ = deployer;
	}

	void backupExistingFiles() throws Exception{
		getLogger().info("Back up started for Update ["+getUpdateArchive().getPath()+"]");
		Collection<String> toBeUpdated = getUpdateArchive().getUpdateFiles();
		StringBuilder msgs = new StringBuilder();

		for (String fileName : toBeUpdated) {
			backupFile(fileName, msgs);
		}

		// Update and delete lists go through the same backupFile call, so a file named in both is
		// copied twice to the same place.
		Collection<String> toBeDeleted = getUpdateArchive().getDeleteFiles();
		for (String fileName : toBeDeleted) {
			backupFile(fileName, msgs);
		}

		getLogger().info(msgs.toString());
		getLogger().info("Back up finished.");
	}


	void backupFile(String fileName, StringBuilder msgs) throws Exception {
		resetNewAddedFiles();
		File updateFile = new File(getUpdateArchive().getPath());
		// resolveInside throws UpdateDeployException if the name climbs out of the deployment,
		// before anything is copied.
		File deployedFile = resolveInside(getDeployment().getDeploymentPath(), fileName);
		if (deployedFile.exists()) {
			File backupFile = resolveInside(getDeployment().getLocalUpdatesRepository().getBackupPath()
					+ "/" + updateFile.getName(), fileName);
			// copyFile gets the backup folder, not a file path, so the copy keeps its name:
			// lib/a.jar from archive u.zip lands in <backup>/u.zip/lib/.
			FileUtil.copyFile(deployedFile.getAbsolutePath(), backupFile.getParent());
			// The checksum is read from the copy, so the log records what the backup actually
			// holds.
			String md5 = FileUtil.hexMD5Checksum(backupFile.getAbsolutePath());
			msgs.append(" " + deployedFile.getAbsolutePath() + " [md5: " + md5 + " ] -> " + backupFile.getParent() + "\r\n");
		} else {
			newAddedFiles.add(fileName);
		}
	}

	void restoreExistingFiles() throws Exception {
		getLogger().info("Retore started for Update ["+getUpdateArchive().getPath()+"]");
		resetNewAddedFiles();
		// Must follow the reset above: it appends update files that have no backup, which are the
		// ones the update created.
		createNewAdditionListForUndeploy();
		Collection<String> wereUpdated = getUpdateArchive().getUpdateFiles();
		StringBuilder msgs = new StringBuilder();
		for (String fileName : wereUpdated) {
			// New additions have no backup to copy back; they are deleted further down instead.
			if (!newAddedFiles.contains(fileName)) {
				restoreFile(fileName, msgs);
			}
		}
		Collection<String> wereDeleted = getUpdateArchive().getDeleteFiles();
		File updateFile = new File(getUpdateArchive().getPath());
		for (String fileName : wereDeleted) {
			File file = new File(getDeployment().getLocalUpdatesRepository().getBackupPath()
					+ "/" + updateFile.getName() + "/" + fileName);
			// Deleted files missing from the backup are logged, not thrown, so the rest of the
			// restore still runs.
			if (file.exists()) {
				restoreFile(fileName, msgs);
			} else {
				getLogger().error("Restoring the file " + fileName
						+ " Failed, it does not exist");
			}
		}
		for (String fileName : newAddedFiles) {
			File deleteMePlease = resolveInside(getDeployment().getDeploymentPath(), fileName);
			if (deleteMePlease.exists()) {
				File parentFolder = deleteMePlease.getParentFile();
				// A file that cannot be deleted now is queued for deletion at JVM exit, and its
				// folder is left alone.
				if (!deleteMePlease.delete()) {
					msgs.append("Could not delete [" + deleteMePlease.getAbsolutePath()
							+ "]. Marked for delete on exit.");
					deleteMePlease.deleteOnExit();
				} else {
					msgs.append(" New addition " + deleteMePlease.getAbsolutePath()
							+ " was removed.\r\n");
					// Emptied parent folders are pruned, working upward, only after a successful
					// delete.
					checkAndDeleteEmptyFolder(parentFolder, msgs);
				}
			}
		}
		getLogger().info(msgs.toString());
		getLogger().info("Restore finished.");
	}


	void restoreFile(String fileName, StringBuilder msgs) throws Exception {
		File updateFile = new File(getUpdateArchive().getPath());
		File deployedFile = resolveInside(getDeployment().getDeploymentPath(), fileName);
		File backupFile = resolveInside(getDeployment().getLocalUpdatesRepository().getBackupPath()
				+ "/" + updateFile.getName(), fileName);
		FileUtil.copyFile(backupFile.getAbsolutePath(), deployedFile.getParent());
		msgs.append(" " + backupFile.getAbsolutePath() + " -> " + deployedFile.getParent() + "\r\n");
	}


	void updateExistingFile(InputStream zis, ZipEntry entry) throws Exception {
		String fileName = entry.getName();
		getLogger().info("Deploying " + fileName);
		// The entry name is joined to the deployment path as is, so a nested entry such as
		// lib/a.jar becomes a subfolder.
		String filePath = getDeployment().getDeploymentPath() + "/" + fileName;

		File updateFile = new File(getUpdateArchive().getPath());
		if (!updateFile.canWrite()) {
			throw new UpdateDeployException(String.format("Cannot write to [%s]", updateFile.getAbsolutePath()));
		}
		// These two calls only validate: each throws if the entry name points outside the
		// deployment or the backup folder, and their results are not used.
		resolveInside(getDeployment().getDeploymentPath(), fileName);
		resolveInside(getDeployment().getLocalUpdatesRepository().getBackupPath()
				+ "/" + updateFile.getName(), fileName);
		// Parent folders are made before the stream opens, since FileOutputStream does not create
		// directories.
		checkAndCreateFilePath(filePath);

		FileOutputStream fos =  new FileOutputStream(filePath);
		try {
			byte[] buffer = new byte[4096];
			int n=0;
			// Copies until read returns -1 at the end of the entry; the zip stream itself is left
			// open for the caller.
			while((n=zis.read(buffer))>0){
				fos.write(buffer,0,n);
			}
		} catch (IOException e) {
			throw e;
		} finally{
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File backupFile = new File(getDeployment().getLocalUpdatesRepository().getBackupPath()
				+ "/" + updateFile.getName() + "/" + fileName);
		String backupFilePath = backupFile.getAbsolutePath() + ".md5";
		// The checksum of the newly deployed file goes with .md5 appended to the path where this
		// file's backup would sit.
		FileUtil.md5FileChecksum(filePath, backupFilePath);
	}


	void deleteFile(String fileName) throws UpdateDeployException {
		File updateFile = new File(getUpdateArchive().getPath());
		File deployedFile = resolveInside(getDeployment().getDeploymentPath(), fileName);
		File backupFile = resolveInside(getDeployment().getLocalUpdatesRepository().getBackupPath()
				+ "/" + updateFile.getName(), fileName);

		// Both checksums are taken before any delete; a failure in either is rethrown as
		// UpdateDeployException.
		String backupMd5 = null, deployedFileMd5 = null;
		try {
			backupMd5 = FileUtil.hexMD5Checksum(backupFile.getAbsolutePath());
			deployedFileMd5 = FileUtil.hexMD5Checksum(deployedFile.getAbsolutePath());
		} catch (Exception e) {
			throw new UpdateDeployException(e.toString(),e);
		}

		// Deletes only when the deployed file's MD5 equals the backup's, so content changed since
		// the backup is not removed here but reported as an error.
		if (deployedFileMd5.equals(backupMd5)) {
			getLogger().info("Deleting [" + deployedFile.getAbsolutePath() + "]");
			if (!deployedFile.delete()) {
				getLogger().info("Could not delete [" + deployedFile.getAbsolutePath() + "]");
				deployedFile.deleteOnExit();
			}
		} else {
			throw new UpdateDeployException("Cannot delete [" + deployedFile.getAbsolutePath()
				+ "]. Didn't find the backup [" + backupFile.getAbsolutePath() + "] for it  ");
		}
	}


	/**
	 * The logger, deployment and archive are read from the deployer on each call, so the manager
	 * follows whatever the deployer currently holds.
	 */
	public Logger getLogger() {
		return deployer_.logger_;
	}


	public IDeployment getDeployment() {
		return deployer_.getDeployment();
	}

	public UpdateMetadata getUpdateArchive() {
		return deployer_.getUpdateArchive();
	}

	void createNewAdditionListForUndeploy()
	{
		Collection<String> toBeUpdated = getUpdateArchive().getUpdateFiles();
		for (String fileName : toBeUpdated) {
			File updateFile = new File(getUpdateArchive().getPath());
			File backupFile = new File(getDeployment().getLocalUpdatesRepository().getBackupPath()
					+ "/" + updateFile.getName() + "/" + fileName);
			if (!backupFile.exists()) {
				newAddedFiles.add(fileName);
			}
		}
	}


	/**
	 * Compares canonical paths but returns the uncanonicalised file: base /opt/app with ../etc/x
	 * resolves to /opt/etc/x and is rejected, and the separator added to the prefix stops
	 * /opt/app2/x from passing as inside /opt/app.
	 */
	private File resolveInside(String basePath, String fileName) throws UpdateDeployException {
		File file = new File(basePath + "/" + fileName);
		try {
			String base = new File(basePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			String target = file.getCanonicalPath();
			if (!target.equals(base) && !target.startsWith(prefix)) {
				throw new UpdateDeployException(String.format("File [%s] is outside of [%s]", fileName, base));
			}
		} catch (IOException e) {
			throw new UpdateDeployException(e.toString(), e);
		}
		return file;
	}


	private void checkAndCreateFilePath(String filePath)
			throws UpdateDeployException {
		// Cuts at the last slash to get the folder, so /opt/app/lib/a.jar gives /opt/app/lib; the
		// caller builds the path with a slash, so the index is not -1.
		filePath = filePath.substring(0, filePath.lastIndexOf("/"));
		File folder = new File(filePath);
		if (!folder.exists()){
			if (!folder.mkdirs()){
				getLogger().info("Can not create new directory: " + filePath);
				throw new UpdateDeployException(String.format("Cannot create new directory [%s]", folder.getAbsolutePath()));
			} else {
				getLogger().info("Created new directory: " + filePath);
			}
		}
	}


	/**
	 * Walks up from folder deleting each empty directory; a null from File.list, as for a
	 * non-directory, counts as empty, and the walk stops at the first folder with children or
	 * above the filesystem root.
	 */
	private void checkAndDeleteEmptyFolder(File folder, StringBuilder msgs) {
		if (folder != null){
			File parentFolder = folder.getParentFile();
			String[] childFiles = folder.list();

		    if ((childFiles == null) || (childFiles.length == 0)) {
		    	if (folder.delete()){
		    		msgs.append(" New addition " + folder.getAbsolutePath() + " was removed.\r\n");
		    		checkAndDeleteEmptyFolder(parentFolder, msgs);
		    	}else{
					folder.deleteOnExit();
					msgs.append("Could not delete [" + folder.getAbsolutePath()
							+ "]. Marked for delete on exit.");
					checkAndDeleteEmptyFolder(parentFolder, msgs);
		    	}
		    }
		}
	}
}
