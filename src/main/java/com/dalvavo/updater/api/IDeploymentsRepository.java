/*
 * Declares storage for registered deployments: list them, look one up by path, and add or remove
 * one.
 */
package com.dalvavo.updater.api;

import com.dalvavo.updater.UpdaterException;

import java.util.Collection;

public interface IDeploymentsRepository
{
    Collection<IDeployment> getDeployments();

    /**
     * Get the deployment that has given path
     */
    IDeployment getDeployment(String path);

    void add(IDeployment deployment) throws UpdaterException;

    void remove(IDeployment deployment) throws UpdaterException;
}
