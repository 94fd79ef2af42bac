/*
 * Names a feature permission by one string and uses that string for equality, hashing, ordering
 * and toString, so two instances with the same name can stand in for each other in sets and sorted
 * collections.
 */
package com.dalvavo.security;

import java.io.Serializable;

import sun.security.acl.Permission;

/**
 * Represents permission to perform a task or to access
 * something in the application.
 */
public class FeaturePermission implements Permission, Comparable<FeaturePermission>, Serializable {

	private static final long serialVersionUID = 1L;

	private String permission_;

	public FeaturePermission(String name) {
		permission_ = name;
	}

	@Override
	public String toString() {
		return permission_;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Consistent with equals: only the name counts, and a null name hashes to the fixed value
		// 31.
		result = prime * result + ((permission_ == null) ? 0 : permission_.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FeaturePermission other = (FeaturePermission) obj;
		if (permission_ == null) {
			if (other.permission_ != null)
				return false;
		} else if (!permission_.equals(other.permission_))
			return false;
		return true;
	}

	@Override
	public int compareTo(FeaturePermission o) {
		// Orders by the other permission's toString, which is its name, so this side's name must
		// not be null here even though equals and hashCode accept it.
		return permission_.compareTo(o.toString());
	}
}
