package com.dalvavo.system;

import com.dalvavo.api.system.ISingleton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The ServiceLocator is a central registry mapping services to their
 * implementations. The ServiceLocator also knows how to find and optionally
 * instantiate Services.
 */
public class ServiceLocator {

	/**
	 * Created lazily in getInstance, which is synchronized so only one instance is built.
	 */
	private static ServiceLocator instance = null;
	/**
	 * Maps a service name, or "name#index" for multiple registrations, to an implementation class
	 * name.
	 */
	private Map<String, String> repository = null;

	private ServiceLocator() {
		this.repository = new HashMap<String, String>();
	}

	/**
	 * @return The singleton instance
	 */
	public static synchronized ServiceLocator getInstance() {
		if (instance == null) {
			instance = new ServiceLocator();
		}

		return instance;
	}

	/**
	 * Locate.
	 * 
	 * @param serviceName
	 *            the service name. This parameter is required.
	 * @return the class
	 * @throws ServiceLocatorException
	 *             the service locator exception
	 */
	@SuppressWarnings("rawtypes")
	public Class find(String serviceName) throws ServiceLocatorException {
		if (serviceName == null) {
			throw new ServiceLocatorException("Cannot find Service."
					+ " serviceName is null.");
		}

		// A service registered with an index is only found by its full "name#index" key.
		if (!repository.containsKey(serviceName)) {
			throw new ServiceLocatorException("Service not registered."
					+ " " + serviceName);
		}

		String implem = repository.get(serviceName);

		Class cls = null;

		try {
			// Uses the class loader of ServiceLocator, so implementation classes must be visible
			// to it.
			cls = Class.forName(implem);
		} catch (ClassNotFoundException e) {
			throw new ServiceLocatorException("Cannot load implementation for"
					+ " [" + serviceName + "]." + " " + e);
		}

		return cls;
	}

	/**
	 * List.
	 * 
	 * @param serviceName
	 *            the service name. This parameter is required.
	 * @return the collection
	 * @throws ServiceLocatorException
	 *             the service locator exception
	 */
	public Collection<String> listImplementations(String serviceName) 
			throws ServiceLocatorException {
		if (serviceName == null) {
			throw new ServiceLocatorException("Cannot find Service."
					+ " serviceName is null.");
		}

		// Sorted, and duplicates collapse when several indexes share one implementation.
		TreeSet<String> implementations = new TreeSet<String>();

		// Anything after "#" is dropped. E.g. "svc#a" and "svc" both list every "svc#..." key,
		// while a plain "svc" registration is not included.
		String serviceNamePrefix = serviceName.split("#")[0] + "#";

		for (String key : repository.keySet().toArray(new String[]{})) {
			if (key.startsWith(serviceNamePrefix)) {
				implementations.add(repository.get(key));
			}
		}

		return implementations;
	}

	/**
	 * Builds implementations of specified service.
	 * 
	 * @param serviceName
	 *            Name of the service to implement.
	 * @return Collection of implementations.
	 * @throws ServiceLocatorException
	 *             If unable to make an implementation.
	 */
	@SuppressWarnings("rawtypes")
	public Collection<Object> makeImplementations(String serviceName)
			throws ServiceLocatorException {
		Collection<Object> implementations = new ArrayList<Object>();
		Collection<String> classNames = listImplementations(serviceName);
		Class cls = null;

		// Built with make, not makeAndInject, so these instances get no injection.
		for (String className : classNames) {
			cls = null;

			try {
				cls = Class.forName(className);
				implementations.add(make(cls));
			} catch (ClassNotFoundException e) {
				throw new ServiceLocatorException("Cannot make." + " "
						+ serviceName + "." + " " + e);
			}
		}

		return implementations;
	}

	/**
	 * Make.
	 * 
	 * @param serviceName
	 *            the service name. This parameter is required.
	 * @return the object
	 * @throws ServiceLocatorException
	 *             the service locator exception
	 */
	public Object make(String serviceName) throws ServiceLocatorException {
		return make(find(serviceName));
	}

	/**
	 * @param cls
	 *            The class.
	 * @return The object
	 * @throws ServiceLocatorException
	 *             If unable to make instance.
	 */
	@SuppressWarnings("rawtypes")
	private Object make(Class cls) throws ServiceLocatorException {
		// Classes implementing ISingleton come from their static getInstance and are never
		// constructed here.
		if (ISingleton.class.isAssignableFrom(cls)) {
			return singleton(cls);
		}

		Object obj = null;

		try {
			// Requires an accessible no-argument constructor.
			obj = cls.newInstance();
		} catch (InstantiationException e) {
			throw new ServiceLocatorException("Cannot make."
					+ " " + cls.getName() + " " + cls.getInterfaces() + ". "
					+ e, e);
		} catch (IllegalAccessException e) {
			throw new ServiceLocatorException("Cannot make."
					+ " " + cls.getName() + " " + cls.getInterfaces() + ". "
					+ e, e);
		}

		return obj;
	}

	/**
	 * @param serviceName
	 *            Name of the service to implement.
	 * @return The object
	 * @throws ServiceLocatorException
	 *             If unable to make instance.
	 */
	public Object makeAndInject(String serviceName)
			throws ServiceLocatorException {
		return makeAndInject(find(serviceName));
	}

	/**
	 * @param serviceName
	 *            Name of the service to implement.
	 * @param serviceIndex
	 *            Index of service. The will be used to idenbtify the register
	 *            when for multiple registration.
	 * @return The object
	 * @throws ServiceLocatorException
	 *             If unable to make instance.
	 */
	public Object makeAndInject(String serviceName, String serviceIndex)
			throws ServiceLocatorException {
		// The "name#index" key must match the three-argument register.
		return makeAndInject(serviceName + "#" + serviceIndex);
	}

	/**
	 * @param cls
	 *            java.lang.Class of the service to implement.
	 * @return The object
	 * @throws ServiceLocatorException
	 *             If unable to make instance.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object makeAndInject(Class cls) throws ServiceLocatorException {
		Object obj = null;

		if (ISingleton.class.isAssignableFrom(cls)) {
			obj = singleton(cls);
		} else {

			try {
				// First create the object using a constructor that is going to
				// be used by the dependency injection framework.
				Constructor[] constructors = cls.getConstructors();
				Constructor injectableConstructor = null;

				// Uses the first public constructor marked @Inject. Interface parameters are built
				// recursively, and other parameter types receive null.
				for (Constructor<?> constructor : constructors) {
					if (constructor.getAnnotation(Inject.class) != null) {
						injectableConstructor = constructor;
						Class[] paramTypes = injectableConstructor
								.getParameterTypes();
						if (paramTypes != null) {
							ArrayList arguments = new ArrayList();
							for (Class paramType : paramTypes) {
								Object argument = null;
								if (paramType.isInterface()) {
									// The parameter's interface must be registered under its fully
									// qualified name, without an index.
									argument = makeAndInject(paramType.getName());
								}
								arguments.add(argument);
							}
							obj = injectableConstructor.newInstance(arguments
									.toArray());
							break;
						}
					}
				}

				// With no @Inject constructor, falls back to the no-argument constructor.
				if (obj == null) {
					obj = cls.newInstance();
				}
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException e) {
				throw new ServiceLocatorException("Cannot make."
						+ " " + cls.getName() + " " + cls.getInterfaces()
						+ ". " + e, e);
			} catch (InvocationTargetException e) {
				throw new ServiceLocatorException("Cannot make."
						+ " " + cls.getName() + " " + cls.getInterfaces()
						+ ". " + e.getCause(), e.getCause());
			}
		}

		// Next inject any dependencies that the object needs.
		if (obj != null) {
			// Setter injection also runs for singletons, on every call.
			Method[] methods = obj.getClass().getMethods();

			for (Method method : methods) {
				// Only public methods named set..., marked @Inject, with one interface parameter
				// are injected.
				if (method.getName().startsWith("set")) {
					if (method.getAnnotation(Inject.class) != null) {
						if (method.getParameterTypes().length == 1) {
							Class[] paramTypes = method.getParameterTypes();
							if (paramTypes[0].isInterface()) {
								// Setter dependencies are built with make, so they get no
								// injection of their own.
								Object argument = make(paramTypes[0].getName());
								Object[] arguments = { argument };
								try {
									method.invoke(obj, arguments);
								} catch (Exception e) {
									throw new ServiceLocatorException("Cannot inject."
											+ " " + method + ". " + e, e);
								}
							}
						}
					}
				}
			}
		}

		return obj;
	}

	/**
	 * @param serviceName
	 *            Name of the service to implement.
	 * @param serviceIndex
	 *            Index of service. The will be used to idenbtify the register
	 *            when for multiple registration.
	 * @return The object
	 * @throws ServiceLocatorException
	 *             If unable to make instance.
	 */
	public Object make(String serviceName, String serviceIndex)
			throws ServiceLocatorException {
		return make(serviceName + "#" + serviceIndex);
	}

	/**
	 * @param serviceName
	 *            Name of the service to implement.
	 * @return The object
	 * @throws ServiceLocatorException
	 *             If unable to make instance.
	 */
	@SuppressWarnings("rawtypes")
	public Object singleton(String serviceName) throws ServiceLocatorException {
		Class cls = find(serviceName);
		return singleton(cls);
	}

	/**
	 * @param cls
	 *            java.lang.Class of the service to implement.
	 * @return The object
	 * @throws ServiceLocatorException
	 *             If unable to make instance.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object singleton(Class cls) throws ServiceLocatorException {
		if (cls == null) {
			throw new ServiceLocatorException(
					"Cannot make. The parameter cls is null.");
		}

		Method method;

		try {
			// Needs a public static no-argument getInstance. The null receiver in invoke works
			// only for a static method.
			method = cls.getMethod("getInstance", (Class[]) null);
		} catch (SecurityException e) {
			throw new ServiceLocatorException("Cannot make."
					+ " " + cls.getName() + " " + cls.getInterfaces() + e);
		} catch (NoSuchMethodException e) {
			throw new ServiceLocatorException("Cannot make."
					+ " " + cls.getName() + " " + cls.getInterfaces() + e);
		}

		Object result = null;
		try {
			// The target's own exception is unwrapped from InvocationTargetException and passed as
			// the cause.
			result = method.invoke(null, (Object[]) null);
		} catch (InvocationTargetException e) {
			throw new ServiceLocatorException("Cannot make."
					+ " " + cls.getName() + " " + cls.getInterfaces()
					+ e.getCause(), e.getCause());
		} catch (Exception e) {
			throw new ServiceLocatorException("Cannot make."
					+ " " + cls.getName() + " " + cls.getInterfaces()
					+ e, e);
		}

		Logger.log("Created singleton for " + cls.getName() + ".", "system",
				Logger.LEVEL_DEBUG);
		return result;
	}

	/**
	 * Register.
	 * 
	 * @param serviceName
	 *            the service name. This value is required.
	 * @param serviceImplName
	 *            the service implementation name This value is required
	 */
	public void register(String serviceName, String serviceImplName) {
		String msg = "";
		// Null, empty and whitespace-only names are rejected. Rejection is only logged, never
		// thrown.
		boolean providedServiceName = serviceName == null ? false 
				: serviceName.trim().length() > 0;
		boolean providedServiceImplName = serviceImplName == null ? false
				: serviceImplName.trim().length() > 0;
		Object[] params = new Object[] { serviceName, serviceImplName };

		if (!providedServiceName) {
			msg += "Service name is required. ";
		}

		if (!providedServiceImplName) {
			msg += "Service implementation is required. ";
		}

		if (providedServiceName && providedServiceImplName) {
			// A later registration under the same key replaces the earlier one.
			repository.put(serviceName, serviceImplName);
			// %1s sets a minimum width of 1, so values print unpadded.
			Logger.log(String.format("ServiceLocator registered"
					+ " '%1s' to '%2s'.", params), "system",
					Logger.LEVEL_INFO);
		} else {
			Logger.log(String.format("ServiceLocator cannot"
					+ " register '%1s' to '%2s'. " + msg, params), "system",
					Logger.LEVEL_ERROR);
		}
	}

	/**
	 * Register.
	 * 
	 * @param serviceName
	 *            the service name. This value is required.
	 * @param serviceIndex
	 *            Index of service. This value is requires when registering
	 *            multiple implementations of the same service.
	 * @param serviceImplName
	 *            the service implementation name. This value is required.
	 */
	public void register(String serviceName, String serviceIndex,
			String serviceImplName) {
		// A null or empty index registers under the plain name, which find resolves without "#".
		if ((serviceIndex == null) || serviceIndex.length() == 0) {
			register(serviceName, serviceImplName);
		} else {
			register(serviceName + "#" + serviceIndex, serviceImplName);
		}
	}

}
