/*
 * Identifies a user by name: equality, hash code, ordering and toString all use only the name, so
 * the sorted-set repositories treat users with the same name as one. It also carries a password,
 * which defaults to an empty string and is compared as plain text, and a list of direct feature
 * permissions that Group inherits.
 */
package com.dalvavo.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;

public class User implements Principal, Comparable<User>, Serializable {

	private static final long serialVersionUID = 1L;

	// TODO !!!! This must be hashed. !!!!
	private String password_ = "";

	/**
	 * Defaults to an empty string, but the constructor overwrites it with whatever name is passed,
	 * including null.
	 */
	private String name_ = "";

	// Direct permissions for the user.
	private Collection<FeaturePermission> permissions_ = new ArrayList<FeaturePermission>();

	public User(String name) {
		name_ = name;
	}

	public String getPassword() {
		return password_;
	}

	public void setPassword(String password) {
		password_ = password;
	}

	/**
	 * Uses instanceof, so a Group and a User with the same name are equal to each other.
	 */
	@Override
	public boolean equals(Object object) {
		if ((name_ == null) || (object == null)) {
			return false;
		}

		if (object instanceof User) {
			User user = (User) object;
			return name_.equals(user.getName());
		}
		return false;
	}

	@Override
	public String getName() {
		return name_;
	}

	@Override
	public int hashCode() {
		return name_.hashCode();
	}

	@Override
	public String toString() {
		return name_;
	}

	@Override
	public int compareTo(User o) {
		// Sorting by name is what lets the repositories binary-search with a probe User built from
		// an id.
		return getName().compareTo(o.getName());
	}

	/**
	 * Returns the live collection, so callers' changes affect this user directly.
	 */
	public Collection<FeaturePermission> getPermissions() {
		return permissions_;
	}

	public void setPermissions(Collection<FeaturePermission> featurePermissions) {
		permissions_ = featurePermissions;
	}
}
