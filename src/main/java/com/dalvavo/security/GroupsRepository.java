/*
 * Keeps every group in one in-memory sorted set reached through getInstance. The class registers
 * itself with the ServiceLocator under the IGroupsRepository name when it loads. A lookup by id
 * builds a probe Group and binary-searches a sorted snapshot of the set.
 */
package com.dalvavo.security;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.ISingleton;
import com.dalvavo.security.api.IGroupsRepository;
import com.dalvavo.system.ServiceLocator;

import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

public class GroupsRepository implements IGroupsRepository, ISingleton {

	static {
		// Static initializers run in source order, so this registration happens before the
		// instance below is created.
		ServiceLocator.getInstance().register(IGroupsRepository.class.getName(), GroupsRepository.class.getName()); 
	}

	private static final GroupsRepository singleInstance;

	/**
	 * The TreeSet orders groups by User.compareTo, that is by name, so adding a second group whose
	 * name is already present leaves the set unchanged.
	 */
	private Collection<Group> groups_ = new TreeSet<Group>();

	static {
		singleInstance = new GroupsRepository();
	}

	/**
	 * Constructor is only visible to this class since
	 * this is a "singleton".
	 */
	private GroupsRepository() {
	}

	public static GroupsRepository getInstance() {
		return singleInstance;
	}

	@Override
	public void add(Group group) throws BaseException {
		groups_.add(group);
	}

	@Override
	public Group getGroup(String id) {
		Group group = new Group(id);
		// The TreeSet iterates in ascending name order, so the array is already sorted as
		// binarySearch requires. The probe matches by name alone: getGroup("admins") returns the
		// stored admins group, members and all.
		Group[] roles = groups_.toArray(new Group[0]);
		int index = Arrays.binarySearch(roles, group);
		if (index < 0) {
			return null;
		}
		return roles[index];
	}

	@Override
	public Collection<Group> getGroups() {
		return groups_;
	}

	@Override
	public void remove(Group group) {
		groups_.remove(group);
	}

}
