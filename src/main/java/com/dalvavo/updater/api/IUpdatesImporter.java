package com.dalvavo.updater.api;

import com.dalvavo.updater.UpdaterException;

import java.net.URL;

/**
 * Responsible with retrieving updates from a remote updates repository
 */
public interface IUpdatesImporter
{
    /**
     * Unlike ILocalUpdatesRepository.importUpdates, this takes the target deployment as an
     * argument.
     */
    void importUpdates(URL url, IDeployment deployment) throws UpdaterException;
}
