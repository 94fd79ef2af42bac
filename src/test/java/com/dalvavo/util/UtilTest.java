package com.dalvavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvavo.system.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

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
		File config = FileUtil.stringToFile("filelogger=" + log.getPath().replace('\\', '/') + "\n",
				folder.getRoot() + "/loggerconfig.properties");

		Logger.config(config.getPath());
		Logger.log("written to the file", "filelogger", Logger.LEVEL_ERROR);
		Logger.close("filelogger");

		assertTrue(FileUtil.fileToString(log.getPath()).contains("written to the file"));
	}
}
