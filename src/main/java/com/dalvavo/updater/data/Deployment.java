/*
 * Models one application deployment directory: the constructor obtains a local updates repository
 * from the service locator, and setDeploymentPath then normalises the path, points the repository
 * at its ".updates" subfolder and reads the application name and version from the deployment's
 * manifest. Listing updates and creating folders are delegated to that repository, whose owner is
 * this deployment. Identity is the path: equals and hashCode ignore case, while compareTo uses
 * plain String ordering.
 */
package com.dalvavo.updater.data;

import com.dalvavo.BaseException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.ILocalUpdatesRepository;
import com.dalvavo.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a deployment of an application. Provides methods for listing
 * software updates and getting a path where to save new software updates.
 *
 */
public class Deployment implements IDeployment, Comparable<IDeployment> {
	private static final long serialVersionUID = 1L;
	private String  deploymentPath_          = null;
	private String  applicationName_         = null;
	private String  applicationVersion_      = null;
	private String  alias_ = null;
	/**
	 * Transient, so it is null after deserialization; setDeploymentPath creates and wires a new
	 * one in that case.
	 */
	transient ILocalUpdatesRepository localUpdatesRepository_ = null;

	
	/**
	 * Creates a deployment for the given path and loads its local updates
	 * repository.
	 * @param deploymentPath
	 * @throws UpdaterException 
	 */
	public Deployment(String deploymentPath) throws UpdaterException {
		// The repository must exist before setDeploymentPath runs, since that method calls
		// setRootPath on it; a lookup failure is logged and rethrown as UpdaterException.
		try {
			localUpdatesRepository_ = (ILocalUpdatesRepository) ServiceLocator
					.getInstance().makeAndInject(
							ILocalUpdatesRepository.class.getName());
		} catch (ServiceLocatorException e) {
			Logger.log("Error loading local updates repository service." + e,
					"updater", Logger.LEVEL_ERROR);
			throw new UpdaterException(
					UpdaterException.MESSAGE_CANNOT_LOAD_LOCAL_UPDATES_REPOSITORY_IMPLEM,
					e);
		}
		// Because the repository is already set, setDeploymentPath skips its own lookup here and
		// only sets the root path and reads the manifest.
		setDeploymentPath(deploymentPath);
		localUpdatesRepository_.setOwner(this);
	}
	

	public String getDeploymentPath() {
		return deploymentPath_;
	}
	
	
	
	public ILocalUpdatesRepository getLocalUpdatesRepository() {
		return localUpdatesRepository_;
	}
	
	/**
	 * Reads the manifest as a Properties file, which accepts "Key: value" lines, so
	 * "Implementation-Title: Foo" yields the name Foo. A missing manifest sets both values to
	 * empty strings, while an open or read error returns without changing them, so they keep their
	 * earlier values or stay null.
	 */
	private void processManifest() {
		if(deploymentPath_ == null) return;
		File manifest = new File(deploymentPath_ + "/META-INF/MANIFEST.MF");
		if(!manifest.exists()){
			setApplicationName("");
			setApplicationVersion("");
			return;
		}
		Properties prop = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(manifest);
			prop.load(is);
		} catch (FileNotFoundException e) {
			Logger.log("Manifest file not found for deployment at " + deploymentPath_, "updater", Logger.LEVEL_WARN);
			e.printStackTrace();
			return;
		} catch (IOException e) {
			Logger.log("Error reading Manifest file for deployment at " + deploymentPath_ + " " + e, "updater", Logger.LEVEL_WARN);
			e.printStackTrace();
			return;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.log("Error closing Manifest file for deployment at " + deploymentPath_ + " " + e, "updater", Logger.LEVEL_WARN);
					e.printStackTrace();
				}
			}
		}
		// Absent keys default to empty strings.
		setApplicationName(prop.getProperty("Implementation-Title", ""));
		setApplicationVersion(prop.getProperty("Implementation-Version", ""));
		
	}
	
	/**
	 * The repository root is the corrected path plus "/.updates", so if correctPath returns
	 * "/opt/app" the root is "/opt/app/.updates". Order matters here: the repository must be set
	 * before setRootPath is called, and processManifest reads the field assigned on the first
	 * line.
	 */
	public void setDeploymentPath(String deploymentPath) throws UpdaterException {
		this.deploymentPath_ = FileUtil.correctPath(deploymentPath);
		if(localUpdatesRepository_ == null) {
			try {
				localUpdatesRepository_ = (ILocalUpdatesRepository) ServiceLocator
						.getInstance().makeAndInject(
								ILocalUpdatesRepository.class.getName());
			} catch (ServiceLocatorException e) {
				Logger.log("Error loading local updates repository service." + e,
						"updater", Logger.LEVEL_ERROR);
				throw new UpdaterException(
						UpdaterException.MESSAGE_CANNOT_LOAD_LOCAL_UPDATES_REPOSITORY_IMPLEM,
						e);
			}
			localUpdatesRepository_.setOwner(this);
		}
		localUpdatesRepository_.setRootPath(deploymentPath_ + "/.updates");
		processManifest();
	}
	
	public String getApplicationName() {
		return applicationName_;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName_ = applicationName;
	}
	
	public String getApplicationVersion() {
		return applicationVersion_;
	}
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion_ = applicationVersion;
	}

	

	public int compareTo(IDeployment obj) {
		return getDeploymentPath().compareTo(obj.getDeploymentPath());
	}

	public UpdateMetadata[] listAvailableUpdates(){
		
		// The zero-length array lets toArray allocate an array of the right size, and with no
		// updates the empty array itself is returned.
		UpdateMetadata[] result = new UpdateMetadata[0];
		try {
			result = localUpdatesRepository_.getAvailableUpdates().values().toArray(result);
		} catch (UpdaterException e) {
			String msg = "Error listing avalailable updates. See logs for details.";
			Logger.log( msg + " " +  BaseException.stackTrace(e),
					"updater", Logger.LEVEL_ERROR);
			UpdateMetadata updMetadata = new UpdateMetadata();
			updMetadata.setApplicationName("ERROR");
			updMetadata.setName(msg);
			Set<String> msgs = new TreeSet<String>();
			msgs.add(msg);
			updMetadata.setIssues(msgs);
			updMetadata.setId("");
			updMetadata.setDate("");
			result = new UpdateMetadata[]{updMetadata};
		}
		return result;
	}
	
	
	
	@Override
	public boolean equals(Object obj) {
		// obj is cast to IDeployment, so it must implement that interface, and both paths must be
		// non-null.
		return getDeploymentPath().equalsIgnoreCase(((IDeployment)obj).getDeploymentPath());
	}

	@Override
	public int hashCode() {
		// Equal paths ignoring case give equal hashes.
		return getDeploymentPath().toLowerCase().hashCode();
	}


	public UpdateMetadata[] listInstalledUpdates() {
		UpdateMetadata[] result = new UpdateMetadata[0];
		try {
			// Same pattern as listAvailableUpdates, including the single "ERROR" entry on failure.
			result = localUpdatesRepository_.getInstalledUpdates().values().toArray(result);
		} catch (UpdaterException e) {
			String msg = "Error listing installed updates. See logs for details.";
			Logger.log( msg + " " +  BaseException.stackTrace(e),
					"updater", Logger.LEVEL_ERROR);
			UpdateMetadata updMetadata = new UpdateMetadata();
			updMetadata.setApplicationName("ERROR");
			updMetadata.setName(msg);
			Set<String> msgs = new TreeSet<String>();
			msgs.add(msg);
			updMetadata.setIssues(msgs);
			updMetadata.setId("");
			updMetadata.setDate("");
			result = new UpdateMetadata[]{updMetadata};
		}
		return result;
	}


	public String getAlias() {
		return alias_;
	}


	public void setAlias(String alias) {
		this.alias_ = alias;
	}


	public void createRootPathFolders() {
		localUpdatesRepository_.createRootPathFolders();
		
	}
	
	
	
}
