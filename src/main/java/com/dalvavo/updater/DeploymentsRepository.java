/*
 * Keeps the set of known deployments in memory and mirrors it to a Java-serialised file under the
 * data root's config folder. The constructor loads that file through the injected settings; add
 * and remove change the set and then rewrite the whole file. The set is a TreeSet built without a
 * comparator, so deployments must be Comparable, and their compareTo decides the order and which
 * count as duplicates. Loading the class registers it with the ServiceLocator.
 */
package com.dalvavo.updater;

import com.dalvavo.BaseException;
import com.dalvavo.system.Inject;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IDeploymentsRepository;
import com.dalvavo.updater.api.ISystemSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.TreeSet;

public class DeploymentsRepository implements IDeploymentsRepository {

	static {
		ServiceLocator.getInstance().register(IDeploymentsRepository.class.getName(), DeploymentsRepository.class.getName());
	}

	private TreeSet<IDeployment> deployments_ = null;
	/**
	 * Derived from the class name, so renaming or moving the class points the repository at a
	 * different file.
	 */
	private String storageFileName = DeploymentsRepository.class.getName() + ".ser";
	private ISystemSettings settings_;
	private Exception readError_ = null;

	@Inject
	public DeploymentsRepository(ISystemSettings settings) {
		deployments_ = new TreeSet<IDeployment>();
		settings_ = settings;

		try {
			// A read failure is logged and the repository starts empty, but then refuses to save
			// over the records it could not read.
			read();
		} catch (Exception e) {
			Logger.log("Cannot read Deployment records. " + e, "updater", Logger.LEVEL_INFO);
			e.printStackTrace();
			readError_ = e;
		}
	}

	/**
	 * Marshals the deployments on disk
	 *
	 * @throws IOException
	 * @throws BaseException
	 */
	private void save() throws IOException, BaseException {
		if (settings_.getDataRoot() == null) {
			throw new BaseException("Cannot save deployments repository. Data Root is null");
		}
		if (readError_ != null) {
			throw new BaseException("Cannot save deployments repository. Its stored records could not be read. " + readError_, readError_);
		}
		ObjectOutput out = new ObjectOutputStream(new FileOutputStream(settings_.getDataRootResource("/config/" + storageFileName)));
		try {
			out.writeObject(deployments_);
		} finally {
			out.close();
		}
	}

	/**
	 * Un-Marshals the deployments from disk
	 *
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void read() throws IOException, ClassNotFoundException {
		File file = settings_.getDataRootResource("/config/" + storageFileName);
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			System.out.println("Could not find deployments repository file. This is ok before the system is configured properly.");
			return;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			// Replaces the empty set made in the constructor with the stored one.
			deployments_ = (TreeSet<IDeployment>) in.readObject();
		} finally {
			in.close();
		}
	}

	@Override
	public void add(IDeployment deployment) throws UpdaterException {
		// The set changes before saving, so if save fails the deployment stays in memory even
		// though the caller gets an UpdaterException.
		deployments_.add(deployment);
		try {
			save();
		} catch (Exception e) {
			throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_SAVE_DEPLOYMENT_RECORDS,e);
		}
	}

	@Override
	public IDeployment getDeployment(String deploymentPath) {
		if (deploymentPath == null) {
			return null;
		}
		for (IDeployment deployment : deployments_) {
			// A case-insensitive linear scan; among paths differing only by case, the first in set
			// order wins.
			if (deploymentPath.equalsIgnoreCase(deployment.getDeploymentPath())) {
				return deployment;
			}
		}

		return null;
	}

	@Override
	public Collection<IDeployment> getDeployments() {
		// Returns the live set, not a copy, so changes made through it are not saved.
		return deployments_;
	}

	@Override
	public void remove(IDeployment deployment) throws UpdaterException {
		// As in add, the removal stands in memory even when the save below fails.
		deployments_.remove(deployment);
		try {
			save();
		} catch (Exception e) {
			throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_SAVE_DEPLOYMENT_RECORDS,e);
		}
	}

}
