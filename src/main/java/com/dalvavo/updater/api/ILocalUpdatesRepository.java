package com.dalvavo.updater.api;

import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.data.Log;
import com.dalvavo.updater.data.UpdateMetadata;

import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * Store of updates for one deployment, kept under a root path.
 */
public interface ILocalUpdatesRepository
{
    /**
     * Folder names for each update state and for the logs and work files.
     */
    String FOLDER_INSTALLED_UPDATES = "installed";
    String FOLDER_AVAILABLE_UPDATES = "available";
    String FOLDER_INSTALLING_UPDATES = "installing";
    String FOLDER_UNINSTALLING_UPDATES = "uninstalling";
    String FOLDER_BACKUP_UPDATES = "backup";
    String FOLDER_LOGS = "logs";
    String FOLDER_WORK = "work";

    Map<String, UpdateMetadata> getInstalledUpdates() throws UpdaterException;
    Map<String, UpdateMetadata> getAvailableUpdates() throws UpdaterException;

    String getAvailableUpdatesPath();

    String getLogsPath();

    String getInstallingUpdatesPath();

    String getUninstallingUpdatesPath();

    String getInstalledUpdatesPath();

    String getBackupPath();

    /**
     * Import updates from a generic updates provider.
     */
    void importUpdates(URL url) throws UpdaterException;

    /**
     * Add a new update in updates repository.
     */
    void addAvailableUpdate(byte[] archive, String fileName) throws UpdaterException;

    UpdateMetadata findInstalledUpdate(String updateId);

    /**
     * Installed updates that depend on the given one. Unlike the other find methods, this one can
     * throw.
     */
    Collection<UpdateMetadata> findInstalledDependents(String updateId) throws UpdaterException;

    UpdateMetadata findAvailableUpdate(String updateId);

    String getRootPath();
    void setRootPath(String path);

    void createRootPathFolders();

    /**
     * Link back to the deployment this repository serves.
     */
    IDeployment getOwner();
    void setOwner(IDeployment deployment);

    /**
     * Get installation log files related to a given update archive.
     * If update archive was not installed yet, no logs.
     */
    Log[] logs(UpdateMetadata update);
}
