package com.dalvavo.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * Wrapper over java.util.logging. State lives in the named JUL logger, and this object only holds
 * the name.
 */
public class Logger {

	/**
	 * Mapped in log: DEBUG to FINER, WARN to WARNING, INFO to INFO, ERROR to SEVERE.
	 */
	public static final int LEVEL_DEBUG = 1000;
	public static final int LEVEL_WARN = 2000;
	public static final int LEVEL_INFO = 3000;
	public static final int LEVEL_ERROR = 4000;
	
	private String name_ = null;

	public Logger(String name) {
		name_ = name;
	}
	
	// Configures the loggers from the bundled logger configuration
	static {
		// Runs on first use of the class. A ConfigurationException is printed and does not stop
		// class loading.
		try {
			Logger.config(ResourceBundle.getBundle("com.dalvavo.system.loggerconfig"));
		} catch (ConfigurationException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * Configure a logger
	 * 
	 * @param propertyFile
	 *            file with the logger loggerConfig
	 * @throws ConfigurationException
	 *             If a configuration error occurs
	 */
	public static void config(String propertyFile) throws ConfigurationException {
		// Reads a file system path, not a classpath resource.
		Properties prop = new Properties();

		InputStream is = null;
		try {
			is = new FileInputStream(propertyFile);
			try {
				prop.load(is);
			} catch (Exception e) {
				throw new ConfigurationException("Cannot configure Logger." + " Resource [" + propertyFile + "]."
						+ " " + e, e);
			}
		} catch (FileNotFoundException e1) {
			throw new ConfigurationException("Cannot configure Logger." + " File [" + propertyFile
					+ "] was not found. " + e1, e1);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace(System.out);
				}
			}
		}

		Enumeration<Object> e = prop.keys();

		while (e.hasMoreElements()) {
			// "app.LEVEL" reduces to the logger name "app". The value of the bare "app" key is
			// either "console" or a log file path. The logger is set up once, at its bare key.
			String key = (String) e.nextElement();
			String loggerName = key.split("\\.")[0];
			if (!loggerName.equals(key)) {
				continue;
			}
			String loggerConfig = prop.getProperty(loggerName);

			Handler handler = null;

			// Any value other than "console" is treated as a file path.
			if ("console".equals(loggerConfig)) {

				handler = new ConsoleHandler();

				// JUL loggers are shared by name, so these settings affect every user of that
				// name.
				java.util.logging.Logger javaLogger = java.util.logging.Logger.getLogger(loggerName);
				// avoid duplicate logs in the console
				javaLogger.setUseParentHandlers(false);

				try {
					String level = prop.getProperty(loggerName + ".LEVEL");

					// a missing level leaves the logger level unchanged
					if (level != null) {
						if (level.equalsIgnoreCase("DEBUG")) {
							// DEBUG maps to FINER, matching log(), so debug messages pass the
							// handler.
							handler.setLevel(Level.FINER);
						} else if (level.equalsIgnoreCase("WARN")) {
							handler.setLevel(Level.WARNING);
						} else if (level.equalsIgnoreCase("INFO")) {
							handler.setLevel(Level.INFO);
						} else if (level.equalsIgnoreCase("ERROR")) {
							handler.setLevel(Level.SEVERE);
						}

						// The logger level follows the handler level, so lower messages are
						// dropped before any handler sees them.
						if (handler.getLevel() != null) {
							javaLogger.setLevel(handler.getLevel());
						}
					}

				} catch (MissingResourceException mre) {
				}

				javaLogger.addHandler(handler);

			} else {
				setFileLevel(loggerName, prop.getProperty(loggerName + ".LEVEL"));
				Logger.setFile(loggerName, loggerConfig);
			}
		}
	}

	/**
	 * Configure a logger
	 * 
	 * @param configBundle
	 *            file with the logger loggerConfig
	 * @throws ConfigurationException
	 *             If a configuration error occurs
	 */
	public static void config(ResourceBundle configBundle) throws ConfigurationException {
		Enumeration<String> e = configBundle.getKeys();

		while (e.hasMoreElements()) {
			// Same key convention as the file-based config above.
			String key = e.nextElement();
			String loggerName = key.split("\\.")[0];
			if (!loggerName.equals(key)) {
				continue;
			}
			String loggerConfig = configBundle.getString(loggerName);

			Handler handler = null;

			if ("console".equals(loggerConfig)) {

				handler = new ConsoleHandler();

				java.util.logging.Logger javaLogger = java.util.logging.Logger.getLogger(loggerName);
				// avoid duplicate logs in the console
				javaLogger.setUseParentHandlers(false);

				try {
					// getString throws MissingResourceException when no LEVEL key exists. The
					// empty catch then keeps the handler's default level.
					String level = configBundle.getString(loggerName + ".LEVEL");

					if (level.equalsIgnoreCase("DEBUG")) {
						handler.setLevel(Level.FINER);
					} else if (level.equalsIgnoreCase("WARN")) {
						handler.setLevel(Level.WARNING);
					} else if (level.equalsIgnoreCase("INFO")) {
						handler.setLevel(Level.INFO);
					} else if (level.equalsIgnoreCase("ERROR")) {
						handler.setLevel(Level.SEVERE);
					}

					if (handler.getLevel() != null) {
						javaLogger.setLevel(handler.getLevel());
					}

				} catch (MissingResourceException mre) {
				}

				javaLogger.addHandler(handler);

			} else {
				setFileLevel(loggerName, configBundle.containsKey(loggerName + ".LEVEL")
						? configBundle.getString(loggerName + ".LEVEL") : null);
				Logger.setFile(loggerName, loggerConfig);
			}
		}
	}

	/**
	 * Sets the level key's level on the named logger, which setFile then gives its file handler. A
	 * missing or unknown level leaves the logger level unchanged.
	 */
	private static void setFileLevel(String loggerName, String level) {
		Level fileLevel = null;
		if ("DEBUG".equalsIgnoreCase(level)) {
			fileLevel = Level.FINER;
		} else if ("WARN".equalsIgnoreCase(level)) {
			fileLevel = Level.WARNING;
		} else if ("INFO".equalsIgnoreCase(level)) {
			fileLevel = Level.INFO;
		} else if ("ERROR".equalsIgnoreCase(level)) {
			fileLevel = Level.SEVERE;
		}
		if (fileLevel != null) {
			java.util.logging.Logger.getLogger(loggerName).setLevel(fileLevel);
		}
	}

	/**
	 * Flush and close failures are ignored so every handler is still removed.
	 */
	private static void removeHandlers(java.util.logging.Logger logger) {
		Handler[] handlers = logger.getHandlers();

		for (Handler handler : handlers) {
			try {
				handler.flush();
				handler.close();
			} catch (Exception e) {
			}

			logger.removeHandler(handler);
		}
	}

	/**
	 * Stop the logger and remove all handlers.
	 * 
	 * @param loggerName
	 *            logger name
	 */
	public static void close(String loggerName) {
		removeHandlers(java.util.logging.Logger.getLogger(loggerName));
	}

	/**
	 * Stop the logger and remove all handlers.
	 */
	public void close() {
		close(this.getName());
	}

	/**
	 * Direct the logger to write in a file
	 * 
	 * @param loggerName
	 *            Logger name
	 * @param filePath
	 *            The path to the file.
	 * @return The logger
	 * @throws ConfigurationException
	 *             If an error occurs creating the file.
	 */
	public static Logger setFile(String loggerName, String filePath) throws ConfigurationException {
		// Parent directories are created first because FileHandler does not create them.
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}

		Logger logger = new Logger(loggerName);
		Handler handler = null;

		try {
			handler = new FileHandler(filePath);
			handler.setFormatter(new SimpleFormatter());
		} catch (Exception e1) {
			throw new ConfigurationException("Error configuring file [" + filePath + "]." + e1.toString(), e1);
		}

		java.util.logging.Logger javaLogger = java.util.logging.Logger.getLogger(loggerName);

		// Keeps any existing level, because removeHandlers discards the handlers. The logger's own
		// level comes first, else the level of the last handler.
		Level level = javaLogger.getLevel();

		if (level == null) {
			Handler[] handlers = javaLogger.getHandlers();
			for (Handler handler1 : handlers) {
				level = handler1.getLevel();
			}
		}

		// Replaces the current handlers rather than adding to them, so an earlier console handler
		// is dropped.
		removeHandlers(javaLogger);

		if (level != null) {
			handler.setLevel(level);
			javaLogger.setLevel(level);
		}

		javaLogger.addHandler(handler);

		// avoid duplicate logs in the console
		javaLogger.setUseParentHandlers(false);

		return logger;
	}

	/**
	 * Write a message to the log
	 * 
	 * @param message
	 *            The message to log.
	 * @param level
	 *            The logging level which represents the severity of the log.
	 */
	public void log(String message, int level) {
		log(message, name_, level);
	}

	public void info(String message) {
		log(message, LEVEL_INFO);
	}

	public void debug(String message) {
		log(message, LEVEL_DEBUG);
	}

	public void error(String message) {
		log(message, LEVEL_ERROR);
	}

	public void warn(String message) {
		log(message, LEVEL_WARN);
	}

	/**
	 * Write a message to the log
	 * 
	 * @param message
	 *            The message to log.
	 * @param loggerName
	 *            Logger name
	 * @param level
	 *            The logging level which represents the severity of the log.
	 */
	public static void log(String message, String loggerName, int level) {
		// Callers must pass one of the LEVEL_ constants. Other values leave loggLevel null.
		Level loggLevel = null;

		switch (level) {
		case LEVEL_DEBUG:
			loggLevel = Level.FINER;
			break;
		case LEVEL_WARN:
			loggLevel = Level.WARNING;
			break;
		case LEVEL_INFO:
			loggLevel = Level.INFO;
			break;
		case LEVEL_ERROR:
			loggLevel = Level.SEVERE;
			break;
		default:
			break;
		}

		java.util.logging.Logger.getLogger(loggerName).log(loggLevel, message);
	}

	/**
	 * getName Access method for the name_ property.
	 * 
	 * @return the current value of the name_ property
	 */
	public String getName() {
		return name_;
	}

	/**
	 * setName Sets the value of the name_ property.
	 * 
	 * @param name
	 *            the new value of the name_ property
	 */
	public void setName(String name) {
		name_ = name;
	}
}
