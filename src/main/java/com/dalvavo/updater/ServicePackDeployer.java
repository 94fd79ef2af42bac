/*
 * Installs a service pack: extractAllUpdates unpacks the contained update archives into the
 * deployment's available-updates folder and fills updateList, resolveDependencies then checks that
 * every direct dependency is installed or available, and deployAllUpdates installs each update
 * through a fresh deployer obtained from ServiceLocator. The three steps must run in that order
 * because the later two only read updateList. Progress is kept in currentServPackProgress_ and the
 * shared progressServPack_, and progress() updates both and fires onUpdateProgress to listeners.
 * Failures reach deploy() as UpdateDeployException, which is reported through an onError event and
 * rethrown.
 */
package com.dalvavo.updater;

import com.dalvavo.BaseException;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IUpdateDeployer;
import com.dalvavo.updater.api.IUpdateDeployerEventListener;
import com.dalvavo.updater.api.UpdateDeployerEvent;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.FileUtil;
import com.dalvavo.util.OperationProgress;

import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ServicePackDeployer extends UpdateDeployer implements IUpdateDeployer {
    /**
     * Filled only by extractAllUpdates; resolveDependencies and deployAllUpdates walk it in
     * insertion order.
     */
    Collection<UpdateMetadata> updateList = new ArrayList<>();

    /**
     * Handed to every child deployer in installUpdate and sent in every event, so nested installs
     * report into this one progress object.
     */
    OperationProgress progressServPack_ = new OperationProgress();
    /**
     * Last fraction passed to progress(); later steps add small increments to it, and the error
     * path reports it as the point of failure.
     */
    private float currentServPackProgress_ = 0.0f;


    /**
     * Runs when the class is loaded, registering it with the service locator under the
     * IUpdateDeployer name and the label "Service Pack".
     */
    static
    {
        ServiceLocator.getInstance().register(IUpdateDeployer.class.getName(), "Service Pack", ServicePackDeployer.class.getName());
    }

    public ServicePackDeployer() {
        super();
    }

    /**
     * Fixed progress milestones are 0.1 start, 0.15 extract, 0.25 resolve, 0.35 deploy and 1.0
     * finish, with per-update increments in between.
     */
    @Override
    public boolean deploy() throws UpdateDeployException {
        try {
            logger_.info("Started installing Service Pack " + getUpdateArchive().getId());
            progress("Started installing " + getUpdateArchive().getId(), 0.1f, getUpdateArchive());

            // Any extraction failure, checked or not, is wrapped so the catch below handles it
            // like every other deploy error.
            try {
                extractAllUpdates();
            }
            catch (Exception e) {
                throw new UpdateDeployException(e.toString(), e);
            }

            // Every dependency is checked before anything is installed, so a missing one fails the
            // pack before any update is deployed.
            resolveDependencies();

            try {
                deployAllUpdates();
            } catch (UpdaterException e) {
                throw new UpdateDeployException(e.toString(), e);
            }

            logger_.info("Deleting " + getUpdateArchive().getPath() + ".");
            File servPack = new File(getUpdateArchive().getPath());
            // A failed delete is only logged; the install still counts as successful.
            boolean success = servPack.delete();
            if (!success) {
                logger_.error("Could not delete ["+servPack.getAbsolutePath()+"]");
            }

            logger_.info("Finished installing Service Pack " + getUpdateArchive().getId());
            progress("Finished installing " + getUpdateArchive().getId(), 1.0f, getUpdateArchive());
        }
        catch (UpdateDeployException e) {
            // The exception is stored in onErrorException before onError fires so listeners can
            // read it.
            onErrorException = e;
            fireEvent(getUpdateArchive(), "onError");
            progress("Install error " + getUpdateArchive().getId() + " " + e.getMessage(), currentServPackProgress_, getUpdateArchive());
            throw(e);
        }
        finally {
            progressServPack_.update("Install finished for " + getUpdateArchive().getId(), 1.0f);
            fireEvent(getUpdateArchive(), "onUpdateProgress");
        }

        return true;
    }

    private void deployAllUpdates() throws UpdaterException {
        progress("Started deploying updates ", 0.35f, getUpdateArchive());

        for (Iterator<UpdateMetadata> i=updateList.iterator(); i.hasNext();) {
            UpdateMetadata updateMetadata = i.next();
            // Each update moves progress 0.02 past the previous value, e.g. from 0.35 the first
            // two updates report 0.37 and 0.39.
            progress("Installing " + updateMetadata.getId(), currentServPackProgress_ + 0.02f, getUpdateArchive());
            installUpdate(updateMetadata);
        }
    }

    /**
     * Recursive together with installDependencies: an update's missing dependencies are installed
     * first, depth first, before the update itself.
     */
    public void installUpdate(UpdateMetadata updateMetadata) throws UpdaterException {
        // An update already installed is not deployed again; its archive file is moved to the
        // installed-updates folder, or deleted if the move returns false, and an IOException is
        // only logged.
        if ( isUpdateInstalled(updateMetadata.getId(), getDeployment()) ) {
            logger_.info("Skipped installing update " + updateMetadata.getId() + " because it's already installed.");
            // if update is already installed, move it to the local installed repository
            try {
                logger_.info("Moving update " + updateMetadata.getPath() + " to " + getDeployment().getLocalUpdatesRepository().getInstalledUpdatesPath());
                File updFile = new File(updateMetadata.getPath());
                if (updFile.exists()) {
                    boolean success = FileUtil.moveFile(updateMetadata.getPath(), getDeployment().getLocalUpdatesRepository().getInstalledUpdatesPath());
                    if (!success) {
                        success = updFile.delete();
                        if (!success) {
                            logger_.error("Could neither move to installed folder, nor delete update " + updateMetadata.getPath() + ". The reason is unknown.");

                        }
                    }
                }
            }
            catch (IOException e) {
                logger_.error("Error moving update " + updateMetadata.getPath() + " to " + getDeployment().getLocalUpdatesRepository().getInstalledUpdatesPath());
                e.printStackTrace();
            }
            return;
        }
        logger_.info("Installing update " + updateMetadata.getId());

        installDependencies(updateMetadata);

        UpdateDeployer installer = null;
        try {
            // A new deployer per update, cast to UpdateDeployer so its deployment, archive and
            // progress fields can be set before deploy().
            installer = (UpdateDeployer) ServiceLocator.getInstance().makeAndInject(IUpdateDeployer.class.getName());
            installer.setDeployment(getDeployment());
            installer.setUpdateArchive(updateMetadata, OPERATION_DEPLOY);

            // propagate events
            Object[] listeners = listenerList.getListenerList();
            // The listener array holds alternating class and listener entries, so only the
            // listener half of each IUpdateDeployerEventListener pair is copied to the child.
            for (int i = 0; i < listeners.length; i += 2) {
                if (listeners[i] == IUpdateDeployerEventListener.class) {
                    IUpdateDeployerEventListener evtListener = (IUpdateDeployerEventListener) listeners[i + 1];
                    installer.addEventListener(evtListener);
                }
            }

            // Sharing the progress object makes the child's updates appear in this pack's
            // progress.
            installer.progress_ = progressServPack_;
            installer.deploy();
        } catch (ServiceLocatorException e) {
            throw new UpdaterException(e.toString(), e);
        }
    }

    /**
     * Only dependencies not yet installed are looked up in the available repository and installed.
     * One that is not available either fails the install.
     */
    private void installDependencies(UpdateMetadata updateMetadata) throws UpdaterException {
        // install dependencies for this particular update
        for (Iterator<String> i = updateMetadata.getDependencyIds().iterator(); i.hasNext(); ) {
             String dependencyId = i.next();

            // Each dependency not installed must be found among the available updates and is then
            // installed through installUpdate, which handles its own dependencies in turn.
            if (!isUpdateInstalled(dependencyId, getDeployment())) {
                UpdateMetadata upd = updateAvailable(dependencyId, getDeployment());
                if (upd == null) {
                    throw new UpdateDeployException("Cannot resolve dependency " + dependencyId + " for update " + updateMetadata.getId() + " - " + updateMetadata.getName());
                }
                logger_.info("Installing dependency " + dependencyId + " for update " + updateMetadata.getId());
                // Dependencies move progress by 0.01 each, half the step used for top-level
                // updates.
                progress("Installing dependency " + dependencyId + " for update " + updateMetadata.getId(), currentServPackProgress_ + 0.01f, getUpdateArchive());
                installUpdate(upd);
            }
        }
    }

    /**
     * Checks only the direct dependencies of each listed update; deeper ones are checked while
     * installing in installDependencies.
     */
    private void resolveDependencies() throws UpdateDeployException {

        logger_.info("Resolving dependencies for Service Pack " + getUpdateArchive().getId());
        progress("Resolving dependencies ", 0.25f, getUpdateArchive());

        // can we resolve dependencies for this service pack?
        for (Iterator<UpdateMetadata> i=updateList.iterator(); i.hasNext();) {
            UpdateMetadata updateMetadata = i.next();
            logger_.info("Resolving dependencies for Update " + updateMetadata.getId());

            for (Iterator<String> l = updateMetadata.getDependencyIds().iterator(); l.hasNext();) {
                String dependencyId = l.next();
                if ( !isUpdateInstalled(dependencyId, getDeployment()) && !isUpdateAvailable(dependencyId, getDeployment()) ) {
                    throw new UpdateDeployException("Cannot resolve dependencies for update " + updateMetadata.getId() + " - " + updateMetadata.getName());
                }
            }
        }
        logger_.info("Finished resolving dependencies for Service Pack " + getUpdateArchive().getId());
    }

    /**
     * Returns null when the local repository has no available update with this id.
     */
    private UpdateMetadata updateAvailable(String updateId, IDeployment deployment) {
        return deployment.getLocalUpdatesRepository().findAvailableUpdate(updateId);
    }

    private boolean isUpdateAvailable(String updateId, IDeployment deployment) {
        return (updateAvailable(updateId, deployment) != null);
    }

    private boolean isUpdateInstalled(String updateId, IDeployment deployment) {
        return (deployment.getLocalUpdatesRepository().findInstalledUpdate(updateId) != null);
    }

    private void extractAllUpdates() throws Exception {
        logger_.info("Extracting all updates for Service Pack " + getUpdateArchive().getId() + " to " + getDeployment().getLocalUpdatesRepository().getAvailableUpdatesPath());
        progress("Extracting all updates for Service Pack " + getUpdateArchive().getId(), 0.15f, getUpdateArchive());

        // Entries matching *.bar are extracted into the available-updates path, with the *.txt and
        // updates/ patterns passed as exclusions.
        Zip extractor = new Zip();
        extractor.setArchiveFile(getUpdateArchive().getPath());
        extractor.setExtractToPath(getDeployment().getLocalUpdatesRepository().getAvailableUpdatesPath());
        extractor.setExcludedFiles("*.txt | updates/");
        extractor.extract("*.bar");

        // Walks every entry of the archive and builds metadata only for names ending in
        // UpdateMetadata.FILE_NAME_SUFFIX, reading each from its extracted location.
        for (int i=0; extractor.getFileCount() > i; i++) {
            try {
                if (extractor.getFileCompressedName(i).endsWith(UpdateMetadata.FILE_NAME_SUFFIX)) {
                    UpdateMetadata upd = new UpdateMetadata(getDeployment().getLocalUpdatesRepository().getAvailableUpdatesPath() + "/" + extractor.getFileCompressedName(i));
                    // The installed date is stamped with the extraction time.
                    upd.setInstalledDate(new Timestamp(System.currentTimeMillis()));
                    updateList.add(upd);
                    logger_.info("Extracting update " + upd.getId());
                    progress("Extracting update " + upd.getId(), currentServPackProgress_ + 0.01f, getUpdateArchive());
                }
            } catch (IPWorksZipException e) {
                e.printStackTrace();
            }
        }
        extractor.reset();

        logger_.info("Finished extracting all updates for Service Pack " + getUpdateArchive().getId() + " to " + getDeployment().getLocalUpdatesRepository().getAvailableUpdatesPath());
    }

    /**
     * Calls the listener method named by methodName through reflection, so every
     * IUpdateDeployerEventListener must have a public method of that name taking one
     * UpdateDeployerEvent.
     */
    @Override
    protected void fireEvent(UpdateMetadata update, String methodName) {
        logger_.debug("Firing " + methodName + " for [" + update.getPath() + "]");
        // The event source is an array of this deployer, the update, the logger and the shared
        // progress object.
        UpdateDeployerEvent evt = new UpdateDeployerEvent(new Object[] {this, update, logger_, progressServPack_});

        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == IUpdateDeployerEventListener.class) {
                IUpdateDeployerEventListener evtListener = (IUpdateDeployerEventListener) listeners[i + 1];
                Class cls = evtListener.getClass();

                Class[] paramClass = { UpdateDeployerEvent.class };
                try {
                    Method meth = cls.getMethod(methodName, paramClass);
                  Object[] param = { evt };
                    meth.invoke(evtListener, param);
                } catch (Exception e) {
                    logger_.error(BaseException.stackTrace(e));
                }
            }
        }
        logger_.debug("End firing " + methodName);
    }

    /**
     * Replaces the stored fraction rather than adding to it; callers pass currentServPackProgress_
     * plus a step to move forward.
     */
    private void progress(String message, float percentage, UpdateMetadata updateMetadata) {
        currentServPackProgress_ = percentage;
        progressServPack_.update(message, currentServPackProgress_);
        fireEvent(updateMetadata, "onUpdateProgress");
    }
}
