package com.dalvavo.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents the notion of a group which is a collection of users.
 */
public class Group extends User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Collection<User> members_ = new ArrayList<User>();

	public Group(String name) {
		super(name);
	}

	public Collection<User> getMembers() {
		return members_;
	}

	public void setMembers(Collection<User> members) {
		members_ = members;
	}

}
