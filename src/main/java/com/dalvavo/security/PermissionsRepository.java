/*
 * Like the groups repository, a lookup by id here builds a probe permission with that name and
 * binary-searches a sorted copy of the set.
 */
package com.dalvavo.security;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.ISingleton;
import com.dalvavo.security.api.IPermissionsRepository;
import com.dalvavo.system.ServiceLocator;

import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

/**
 * Container/in memory model of all available feature permissions in the application.
 */
public class PermissionsRepository implements IPermissionsRepository, ISingleton {

	static {
		ServiceLocator.getInstance().register(IPermissionsRepository.class.getName(), PermissionsRepository.class.getName());
	}

	/**
	 * Assigned once, by the static block below; getInstance returns null only if called while the
	 * class is still initializing.
	 */
	private static PermissionsRepository singleInstance;

	/**
	 * Sorted by FeaturePermission.compareTo, that is by name, so adding a permission whose name is
	 * already stored changes nothing, and remove drops the stored one with that name.
	 */
	private Collection<FeaturePermission> permissions_ = new TreeSet<FeaturePermission>();

	static {
		singleInstance = new PermissionsRepository();
	}

	private PermissionsRepository() {
	}

	public static PermissionsRepository getInstance() {
		return singleInstance;
	}

	@Override
	public void add(FeaturePermission featurePermission) throws BaseException {
		permissions_.add(featurePermission);
	}

	@Override
	public FeaturePermission getPermission(String id) {
		FeaturePermission featurePermission = new FeaturePermission(id);
		// The snapshot is in ascending name order, as binarySearch requires; a negative index
		// means no stored name is equal. For example, getPermission("*") returns the stored
		// wildcard permission or null.
		FeaturePermission[] permissions = permissions_.toArray(new FeaturePermission[0]);
		int index = Arrays.binarySearch(permissions, featurePermission);
		if (index < 0) {
			return null;
		}
		return permissions[index];
	}

	@Override
	public Collection<FeaturePermission> getPermissions() {
		return permissions_;
	}

	@Override
	public void remove(FeaturePermission featurePermission) {
		permissions_.remove(featurePermission);
	}
}
