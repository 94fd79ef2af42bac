/*
 * Stores feature permissions; the security configurator adds each one, then looks it up by name to
 * grant it to groups.
 */
package com.dalvavo.security.api;

import com.dalvavo.BaseException;
import com.dalvavo.security.FeaturePermission;

import java.util.Collection;

public interface IPermissionsRepository {
	Collection<FeaturePermission> getPermissions();
	FeaturePermission getPermission(String name);
	void add(FeaturePermission permission) throws BaseException;
	void remove(FeaturePermission permission);
}
