/*
 * Keeps every user in one in-memory set sorted by name, reached through getInstance and registered
 * with the ServiceLocator when the class loads. Lookups binary-search a sorted copy of the set,
 * and update swaps a stored user for a new object with the same name.
 */
package com.dalvavo.security;

import com.dalvavo.BaseException;
import com.dalvavo.api.system.ISingleton;
import com.dalvavo.security.api.IUsersRepository;
import com.dalvavo.system.ServiceLocator;

import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

public class UsersRepository implements IUsersRepository, ISingleton {
	
	static {
		ServiceLocator.getInstance().register(IUsersRepository.class.getName(), UsersRepository.class.getName()); 
	}

	static UsersRepository singleInstance;

	/**
	 * Ordered by name through User.compareTo, so adding a user whose name is already stored is
	 * ignored.
	 */
	private Collection<User> users_ = new TreeSet<User>();

	static {
		singleInstance = new UsersRepository();
	}

	private UsersRepository() {
	}

	public static UsersRepository getInstance() {
		return singleInstance;
	}

	@Override
	public void add(User user) throws BaseException {
		users_.add(user);
	}

	@Override
	public User getUser(String id) {
		User user = new User(id);
		// The TreeSet yields users in ascending name order, so the array meets binarySearch's
		// sorted precondition.
		User[] users = users_.toArray(new User[0]);
		int index = Arrays.binarySearch(users, user);
		if (index < 0) {
			return null;
		}
		return users[index];
	}

	@Override
	public Collection<User> getUsers() {
		return users_;
	}

	@Override
	public void remove(User user) throws BaseException {
		users_.remove(user);
	}

	/**
	 * The stored user must be removed first, because adding an object equal by name would leave
	 * the old one in the set. If no user has that name, nothing changes.
	 */
	@Override
	public void update(User user) throws BaseException {
		User tmpUser = getUser(user.getName());
		if (tmpUser == null) {
			return;
		}
		remove(tmpUser);
		add(user);
	}

}
