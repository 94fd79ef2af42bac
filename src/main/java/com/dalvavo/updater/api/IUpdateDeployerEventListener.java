/*
 * Declares the callbacks a deployer listener receives, each with an UpdateDeployerEvent: before
 * and after deploy or undeploy, on error and on progress.
 */
package com.dalvavo.updater.api;

import java.util.EventListener;

public interface IUpdateDeployerEventListener extends EventListener
{
    public void onBeforeDeploy(UpdateDeployerEvent updateDeployerEvent);
    public void onAfterDeploy(UpdateDeployerEvent updateDeployerEvent);
    public void onBeforeUndeploy(UpdateDeployerEvent updateDeployerEvent);
    public void onAfterUndeploy(UpdateDeployerEvent updateDeployerEvent);

    public void onError(UpdateDeployerEvent updateDeployerEvent);

    public void onUpdateProgress(UpdateDeployerEvent updateDeployerEvent);
}
