/*
 * Stores users; the security configurator adds each user, then fetches users by name to place them
 * in groups.
 */
package com.dalvavo.security.api;

import com.dalvavo.BaseException;
import com.dalvavo.security.User;

import java.util.Collection;

public interface IUsersRepository {

	Collection<User> getUsers();

	User getUser(String name);

	void add(User user) throws BaseException;

	void update(User user) throws BaseException;
	
	void remove(User user) throws BaseException;

}
