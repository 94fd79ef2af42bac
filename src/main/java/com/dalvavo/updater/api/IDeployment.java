package com.dalvavo.updater.api;

import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.data.UpdateMetadata;

import java.io.Serializable;

/**
 * Represents an application deployment.
 */
public interface IDeployment extends Serializable
{
    /**
     * Get the root path of deployment where application
     * is deployed and its components are available.
     */
    public String getDeploymentPath();

    /**
     * Set the root path of deployment where application
     * is deployed and its components are available.
     */
    public void setDeploymentPath(String value) throws UpdaterException;

    /**
     * Get the name of application deployed in this deployment
     */
    public String getApplicationName();

    /**
     * Set the name of application deployed in this deployment
     */
    public void setApplicationName(String applicationName);

    /**
     * Get the version of application deployed in this deployment
     */
    public String getApplicationVersion();

    /**
     * Set the version of application deployed in this deployment
     */
    public void setApplicationVersion(String applicationVersion);

    /**
     * Get the alias of application deployed in this deployment
     */
    public String getAlias();

    /**
     * Set the alias of application deployed in this deployment
     */
    public void setAlias(String alias);

    /**
     * Get the local updates repository of this deployment
     */
    public ILocalUpdatesRepository getLocalUpdatesRepository();

    /**
     * Create all folders required for this deployment.
     * Should be called before any file operation on deployment folder structure.
     */
    public void createRootPathFolders();

    /**
     * Get a list of available updates to deploy
     */
    public UpdateMetadata[] listAvailableUpdates();

    /**
     * Get a list of installed updates to deploy
     */
    public UpdateMetadata[] listInstalledUpdates();
}
