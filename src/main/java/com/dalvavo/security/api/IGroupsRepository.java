/*
 * Stores groups; the security configurator adds each group, then fetches it by name to attach
 * permissions and members.
 */
package com.dalvavo.security.api;

import com.dalvavo.BaseException;
import com.dalvavo.security.Group;

import java.util.Collection;

public interface IGroupsRepository {

	Collection<Group> getGroups();

	Group getGroup(String name) throws BaseException;

	void add(Group group) throws BaseException;

	void remove(Group group);

}
