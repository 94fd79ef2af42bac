package com.dalvavo.updater.api;

import com.dalvavo.updater.UpdateDeployException;
import com.dalvavo.updater.data.UpdateMetadata;

/**
 * Component responsible for applying an update in current deployment
 */
public interface IUpdateDeployer
{
    /**
     * Operation codes for setUpdateArchive: -1 removes an update and 1 applies it.
     */
    public static final int OPERATION_UNDEPLOY = -1;
    public static final int OPERATION_DEPLOY = 1;

    /**
     * Make given update archive ready for deployment
     */
    public void setUpdateArchive(UpdateMetadata update, int operation) throws UpdateDeployException;

    /**
     * Deploys into current deployment the update to which it was linked
     */
    public boolean deploy()
            throws UpdateDeployException;
    
    /**
     * Copy the readMe file of the linked update to the deployment.
     */
    public boolean deployReadMeFile()
            throws UpdateDeployException;

    /** Removes the update associated to this deployer from current deployment */
    public boolean undeploy() throws UpdateDeployException;

    /**
     * @return the deployment associated with this update deployer
     */
    public IDeployment getDeployment();

    public void setDeployment(IDeployment value);

    /**
     * Registered listeners receive the before, after, error and progress callbacks.
     */
    public void addEventListener(IUpdateDeployerEventListener eventListener);

    public void removeEventListener(IUpdateDeployerEventListener eventListener);
}
