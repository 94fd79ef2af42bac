package com.dalvavo.updater;

import com.dalvavo.security.AccessDeniedException;
import com.dalvavo.security.User;
import com.dalvavo.security.api.ISecurityManager;
import com.dalvavo.system.Inject;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IDeploymentsRepository;
import com.dalvavo.updater.api.ISystemSettings;
import com.dalvavo.updater.api.IUpdateDeployer;
import com.dalvavo.updater.api.IUpdateDeployerEventListener;
import com.dalvavo.updater.api.IUpdatesManager;
import com.dalvavo.updater.api.IUpdatesRss;
import com.dalvavo.updater.data.Deployment;
import com.dalvavo.updater.data.Log;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.FileUtil;

import java.io.File;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Collection;

import org.w3c.dom.Document;

/**
 * Default Implementation of the IUpdatesManager interface.
 * 
 */
public class UpdatesManager implements IUpdatesManager {
	static {
		ServiceLocator.getInstance().register(IUpdatesManager.class.getName(),
				UpdatesManager.class.getName());
	}
	
	IDeployment connectedDeployment_ = null;
	IDeploymentsRepository deploymentsRepository_ = null;

	private ISecurityManager security_ = null;
	private User user_ = null;
	private ISystemSettings systemSettings_ = null;

	@Inject
	public UpdatesManager(IDeploymentsRepository deployments,
            ISecurityManager security, ISystemSettings systemSettings) {
	    deploymentsRepository_ = deployments;
		security_ = security;
		systemSettings_ = systemSettings;
	}

    @Override
    public void checkAccess(String featureName) throws UpdaterException {
		if (user_ == null) {
			throw new UpdaterException("Security Error ! User is null. " + featureName);
		}
		if (!security_.checkPermission(user_, featureName)) {
			throw new AccessDeniedException("User " + user_.getName() + " doesn't have access to "
					+ featureName);
		}
	}

	/**
	 * Add a new deployment.
	 * 
	 * @param alias
	 *            A short name that can be associated with this deployment. It
	 *            may be null or empty.
	 * @param deploymentPath
	 *            The fully qualified path to the deployment folder.
	 * @param applicationName
	 *            The name of the application.
	 * @param applicationVersion
	 *            The version of the application.
	 */
	@Override
	public void addDeployment(String alias, String deploymentPath, String applicationName,
			String applicationVersion) throws UpdaterException {
		checkAccess(Feature.ADD_DEPLOYMENT);

		IDeployment deployment = new Deployment(deploymentPath);
		deployment.createRootPathFolders();
		deployment.setApplicationName(applicationName);
		deployment.setApplicationVersion(applicationVersion);
		deployment.setAlias(alias);
		deploymentsRepository_.add(deployment);
	}

	/**
	 * Initiate a session state to connect to the deployment defined by the 'path'.
	 * A subsequent call to the deployment to the same deployment will have no effect
	 * on the definition of the 'connected" deployment. An empty path disconnects
	 * an existing connection.
	 * 
	 * @param deploymentPath
	 */
	@Override
	public void connectToDeployment(String deploymentPath) throws UpdaterException {
		checkAccess(Feature.CONNECT_TO_DEPLOYMENT);
		if (connectedDeployment_ == null && deploymentPath.trim().length() > 0) {
			connectedDeployment_ = new Deployment(deploymentPath);
		} else {
			if(deploymentPath.trim().length() == 0){
				connectedDeployment_ = null;
			}else{
				connectedDeployment_.setDeploymentPath(deploymentPath);
			}
		}
	}

	/**
	 * Install an update from the deployment's avaialabe updates repository
	 * folder.
	 * 
	 * @param archive
	 *            The archive to install
	 */
	@Override
	public void installUpdate(UpdateMetadata archive, IUpdateDeployerEventListener deployerListener)
			throws UpdaterException {
		checkAccess(Feature.INSTALL_UPDATE);
		IUpdateDeployer installer = null;
		try {
			if(archive.isServicePack()){
				installer = (IUpdateDeployer) ServiceLocator.getInstance().makeAndInject(
						IUpdateDeployer.class.getName(), "Service Pack");
			}else{
				installer = (IUpdateDeployer) ServiceLocator.getInstance().makeAndInject(
						IUpdateDeployer.class.getName());
			}
			FileUtil.touch(archive.getPath());
			archive.setInstalledDate(new Timestamp(System.currentTimeMillis()));
			installer.addEventListener(deployerListener);
			installer.setDeployment(getConnectedDeployment());
			installer.setUpdateArchive(archive, IUpdateDeployer.OPERATION_DEPLOY);
			installer.deploy();
		} catch (ServiceLocatorException e) {
			throw new UpdaterException(e.toString(), e);
		}

	}

	/**
	 * Install an update from the deployment's available updates repository
	 * folder.
	 * 
	 * @param updateId
	 *            The ID of the update to install.
	 */
	@Override
	public void installUpdate(String updateId, IUpdateDeployerEventListener deployerListener)
			throws UpdaterException {
	    checkAccess(Feature.INSTALL_UPDATE);
	    if(connectedDeployment_ == null){
	        throw new UpdaterException("Cannot install update. Connected Deployment is null.");
	    }
	    UpdateMetadata update = getConnectedDeployment().getLocalUpdatesRepository().findAvailableUpdate(updateId);
	    if (update == null) {
	        throw new UpdaterException("Cannot install update. Could not find update " + updateId + " in "
					+ getConnectedDeployment().getDeploymentPath());
	    }
		FileUtil.touch(update.getPath());
		update.setInstalledDate(new Timestamp(System.currentTimeMillis()));
		installUpdate(update, deployerListener);
	}

	/**
	 * The {@link IDeployment} that the object is currently connected to.
	 * 
	 * @return {@link IDeployment} Deployment
	 */
	@Override
	public IDeployment getConnectedDeployment() {
		return connectedDeployment_;
	}

	/**
	 * Returns a list of {@link IDeployment} objects representing all of the
	 * deployments managed by the host.
	 * 
	 * @return An Array of {@link IDeployment} objects
	 */
	@Override
	public IDeployment[] listDeployments() {
		IDeployment[] arr = new IDeployment[0];
		try {
			checkAccess(Feature.DEPLOYMENT);
		} catch (UpdaterException e) {
			e.printStackTrace();
			return arr;
		}
		Collection<IDeployment> depColl = deploymentsRepository_.getDeployments();
		if (depColl != null) {
			return depColl.toArray(arr);
		}
		return arr;
	}

	/**
	 * Undeploy the supplied update from the connected deployment.
	 * 
	 * @param archive
	 *            The UpdateArchive to undeploy.
	 */
	public void uninstallUpdate(UpdateMetadata archive) throws UpdaterException {
		checkAccess(Feature.UNINSTALL_UPDATE);
		
		FileUtil.touch(archive.getPath());
		IUpdateDeployer installer = null;
		try {
			installer = (IUpdateDeployer) ServiceLocator.getInstance().makeAndInject(
					IUpdateDeployer.class.getName());
			installer.setDeployment(getConnectedDeployment());
			installer.setUpdateArchive(archive, IUpdateDeployer.OPERATION_UNDEPLOY);
			installer.undeploy();
		} catch (ServiceLocatorException e) {
			throw new UpdaterException(e.toString(), e);
		}

	}

	/**
	 * Undeploy the supplied ID from the connected deployment's local installed
	 * updates repository.
	 * 
	 * @param updateId
	 *            The fully qualified repository ID of the update to uninstall.
	 */
	@Override
	public void uninstallUpdate(String updateId) throws UpdaterException {
	    checkAccess(Feature.UNINSTALL_UPDATE);
	    if(connectedDeployment_ == null){
	        throw new UpdaterException("Cannot uninstall update. Connected Deployment is null.");
	    }
		UpdateMetadata update = getConnectedDeployment().getLocalUpdatesRepository().findInstalledUpdate(updateId);
		if (update == null) {
			throw new UpdaterException("Cannot uninstall " + updateId
					+ ". It may have been uninstalled by a previous request.");
		}
		uninstallUpdate(update);

	}

	/**
	 * String representation of the connected deployment's path
	 * @return String representing the connected path or literal value if null
	 */
	@Override
	public String getConnectedDeploymentPath() {
		if(getConnectedDeployment() == null){
			return MESSAGE_NOT_CONNECTED;
		}
		return getConnectedDeployment().getDeploymentPath();
	}
	
	/**
	 * Returns an Array of deployment paths as Strings 
	 */
	@Override
	public String[] listDeploymentsPaths() {
		if (listDeployments() != null) {
			String[] result = new String[listDeployments().length];
			int i = 0;
			for (IDeployment deployment : listDeployments()) {
				result[i++] = deployment.getDeploymentPath();
			}
			return result;
		}
		return new String[0];
	}
	
	@Override
	public UpdateMetadata[] listAvailableUpdates(){
	    try {
            checkAccess(Feature.UPDATE);
        } catch (UpdaterException e) {
            e.printStackTrace();
            return new UpdateMetadata[0];
        }
		if(getConnectedDeployment() == null){
			return new UpdateMetadata[0];
		}
		return getConnectedDeployment().listAvailableUpdates();
	}
    @Override
    public UpdateMetadata[] listInstalledUpdates(){
        try {
            checkAccess(Feature.UPDATE);
        } catch (UpdaterException e) {
            e.printStackTrace();
            return new UpdateMetadata[0];
        }
        if(getConnectedDeployment() == null){
            return new UpdateMetadata[0];
        }
        return getConnectedDeployment().listInstalledUpdates();
    }
    @Override
    public Log[] listLogs(IDeployment deployment) throws UpdaterException {
        try {
            checkAccess(Feature.LOGS);
        } catch (UpdaterException e) {
            e.printStackTrace();
            return new Log[0];
        }
        if(deployment == null){
            return new Log[0];
        }
        if(deployment.getLocalUpdatesRepository() == null){
            deployment.setDeploymentPath(deployment.getDeploymentPath());
        }
        return deployment.getLocalUpdatesRepository().logs(null);
    }
    /**
     * Remove the provided deployment from the list of deployments managed by
     * the Updater host.
     * 
     * @param deploymentPath
     */
    @Override
    public void removeDeployment(String deploymentPath) throws UpdaterException {
        checkAccess(Feature.DELETE_DEPLOYMENT);
        
        IDeployment deployment = new Deployment(deploymentPath);
        deploymentsRepository_.remove(deployment);

    }

	/**
	 * Connect to the deployment matching the given application name and
	 * version. If none matches, the current connection is dropped and an
	 * exception is thrown.
	 * 
	 * @param applicationName
	 * @param applicationVersion
	 * @throws UpdaterException
	 */
	@Override
	public void connectToDeployment(String applicationName, String applicationVersion)
			throws UpdaterException {
		checkAccess(Feature.CONNECT_TO_DEPLOYMENT);

		IDeployment[] deployments = listDeployments();
		for (IDeployment deployment : deployments) {
			if (deployment.getApplicationName().equals(applicationName)
					&& deployment.getApplicationVersion().equals(applicationVersion)) {
				connectToDeployment(deployment.getDeploymentPath());
				return;
			}
		}
		connectToDeployment("");
		throw new UpdaterException("Cannot find deployment for [" + applicationName + "] version "
				+ applicationVersion);
	}
	
	/**
	 * Import updates from a remote repository to the current locqal installation's loal repository.
	 * @param remoteRepositoryUrl
	 * @throws UpdaterException
	 */
    @Override
    public void importUpdates(URL remoteRepositoryUrl) throws UpdaterException {
		checkAccess(Feature.IMPORT_UPDATES);
	    if(connectedDeployment_ == null){
	        throw new UpdaterException("Cannot import updates. Connected Deployment is null.");
	    }
        connectedDeployment_.getLocalUpdatesRepository().importUpdates(remoteRepositoryUrl);
    }

    public User getUser() {
        return user_;
    }

    @Override
    public void setUser(User user) {
        user_ = user;
    }

	@Override
	public void addAvailableUpdate(byte[] archiveBytes, String fileName) throws UpdaterException {
		checkAccess(Feature.ADD_UPDATE);
		String availableUpdatesPath = getConnectedDeployment().getLocalUpdatesRepository().getAvailableUpdatesPath();
		String updatePath = availableUpdatesPath+"/"+fileName;
		getConnectedDeployment().getLocalUpdatesRepository().addAvailableUpdate(archiveBytes, new File(updatePath).getName());
	}
    /**
     * Implementation of the ISystemSettings interface that provides
     * system level settings such as proxy server definitions.
     * @return
     */
	@Override
	public ISystemSettings getSystemSettings(){
	    return systemSettings_;
	}
	
	/**
	 * Returns an XML Document containing the RSS feed
	 * @return outDoc
	 */
	@Override
	public Document rssFeed(String baseUrl) throws UpdaterException {
        IUpdatesRss rss = null;
        try {
            rss = (IUpdatesRss) ServiceLocator.getInstance().makeAndInject(IUpdatesRss.class.getName());
            return rss.feed(null, null, new Object[]{baseUrl});
        } catch (ServiceLocatorException e) {
            throw new UpdaterException("Error creating instance for service " + IUpdatesRss.class.getName() + ". " + e,e);
        }
        
	}
	
	/**
	 * Deploys the ReadMe file of the available update with the given ID to the
	 * connected deployment.
	 * 
	 * @param updateId The ID of the available update that contains the ReadMe file
	 * @param deployerListener Listener for the deployer events
	 */
	@Override
	public void copyReadMeFile(String updateId, IUpdateDeployerEventListener deployerListener) throws UpdaterException {
		checkAccess(Feature.ADD_UPDATE);
		UpdateMetadata update = getConnectedDeployment().getLocalUpdatesRepository().findAvailableUpdate(updateId);
		if (update == null) {
			throw new UpdaterException("Cannot copy the readme of " + updateId + ". It is not an available update.");
		}
		IUpdateDeployer installer = null;
		try {
			if(update.isServicePack()){
				installer = (IUpdateDeployer) ServiceLocator.getInstance().makeAndInject(
						IUpdateDeployer.class.getName(), "Service Pack");
			}else{
				installer = (IUpdateDeployer) ServiceLocator.getInstance().makeAndInject(
						IUpdateDeployer.class.getName());
			}
			FileUtil.touch(update.getPath());
			update.setInstalledDate(new Timestamp(System.currentTimeMillis()));
			installer.addEventListener(deployerListener);
			installer.setDeployment(getConnectedDeployment());
			installer.setUpdateArchive(update, IUpdateDeployer.OPERATION_DEPLOY);
			installer.deployReadMeFile();
		} catch (ServiceLocatorException e) {
			throw new UpdaterException(e.toString(), e);
		}
		
	}
}
