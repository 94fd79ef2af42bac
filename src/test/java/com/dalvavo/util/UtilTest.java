/*
 * JUnit tests for the util and system helpers: a serializer round trip, logger setup from a
 * properties file and from a resource bundle, how the service locator reports a failed
 * construction, and FileUtil.findClass run from a class folder whose path holds a space. Tests
 * that write files put them under the rule's temporary root.
 */
package com.dalvavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvavo.BaseException;
import com.dalvavo.system.Inject;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	/**
	 * JUnit gives each test a fresh root folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void objectToFileSerializerSavesAndReadsBack() throws Exception {
		String path = new File(folder.getRoot(), "list.ser").getPath();
		ObjectToFileSerializer serializer = new ObjectToFileSerializer();

		serializer.save(new ArrayList<String>(Arrays.asList("a", "b")), path);

		assertEquals(Arrays.asList("a", "b"), serializer.read(path));
	}

	@Test
	public void loggerWritesWhereItsConfigurationFileSays() throws Exception {
		File log = new File(folder.getRoot(), "logs/test.log");
		// Backslashes become forward slashes because a properties file reads '\' as an escape,
		// which would mangle a Windows path.
		File config = FileUtil.stringToFile("filelogger=" + log.getPath().replace('\\', '/') + "\nfilelogger.LEVEL=DEBUG\n",
				folder.getRoot() + "/loggerconfig.properties");

		Logger.config(config.getPath());
		Logger.log("written to the file", "filelogger", Logger.LEVEL_DEBUG);
		Logger.close("filelogger");

		assertTrue(FileUtil.fileToString(log.getPath()).contains("written to the file"));
	}

	@Test
	public void loggerBundleSetsUpAConsoleLoggerWithALevelOnce() throws Exception {
		Logger.config(new PropertyResourceBundle(new StringReader("consolelogger=console\nconsolelogger.LEVEL=WARN\n")));

		// Exactly one handler is expected; a second would mean the console logger was set up
		// twice.
		assertEquals(1, java.util.logging.Logger.getLogger("consolelogger").getHandlers().length);
		// The bundle's WARN is expected to map to the JDK's Level.WARNING.
		assertEquals(Level.WARNING, java.util.logging.Logger.getLogger("consolelogger").getLevel());
	}

	public static class BrokenService {
		@Inject
		public BrokenService() {
			throw new IllegalStateException("broken");
		}
	}

	/**
	 * Passes only if the constructor's IllegalStateException reaches the caller as a
	 * ServiceLocatorException.
	 */
	@Test(expected = ServiceLocatorException.class)
	public void serviceLocatorReportsAServiceItCannotMake() throws Exception {
		ServiceLocator.getInstance().makeAndInject(BrokenService.class);
	}

	@Test
	public void findClassDecodesAClassFolderWithASpace() throws Exception {
		// A URL form of this path encodes the space as %20, so the file check below fails unless
		// findClass returns a decoded path.
		File classes = folder.newFolder("class folder");
		for (Class<?> c : new Class<?>[] { FileUtil.class, BaseException.class }) {
			File target = new File(classes, c.getName().replace('.', '/') + ".class");
			target.getParentFile().mkdirs();
			// A simple name resolves against the class's own package, e.g.
			// com/dalvavo/util/FileUtil.class.
			try (InputStream is = c.getResourceAsStream(c.getSimpleName() + ".class")) {
				Files.copy(is, target.toPath());
			}
		}
		// The null parent stops delegation to the application class path, so FileUtil is loaded
		// from the spaced folder; BaseException is copied there because this loader sees nothing
		// else.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, null)) {
			// Reflection is needed because this FileUtil is a different Class from the test's; the
			// static method takes a null target.
			Object path = loader.loadClass(FileUtil.class.getName()).getMethod("findClass", String.class)
					.invoke(null, FileUtil.class.getName());
			assertTrue(String.valueOf(path), new File((String) path).exists());
		}
	}
}
