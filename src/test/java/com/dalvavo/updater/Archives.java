package com.dalvavo.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds update archives (.bar) for the tests.
 */
public class Archives {

	/**
	 * Writes dir/id.bar holding the descriptor id.bar.txt and the given entries.
	 *
	 * @param descriptor
	 *            the descriptor's lines, after Id=id and a default Date and ApplicationName
	 * @param entries
	 *            entry name, contents, entry name, contents, ...
	 */
	public static File bar(File dir, String id, String descriptor, String... entries) throws IOException {
		dir.mkdirs();
		File bar = new File(dir, id + ".bar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bar))) {
			zip.putNextEntry(new ZipEntry(id + ".bar.txt"));
			zip.write(("Id=" + id + "\nDate=12/01/2026\nApplicationName=App\n" + descriptor).getBytes("UTF-8"));
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
		return bar;
	}

	/**
	 * A plain update of application App 1.0.
	 */
	public static File update(File dir, String id, String... entries) throws IOException {
		return bar(dir, id, "Name=Update " + id + "\nVersion=1\nApplicationVersion=1.0\nIssues[0]=ISSUE-" + id + "\n", entries);
	}
}
