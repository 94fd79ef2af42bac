/*
 * Runs three command-line main methods with standard output swapped for an in-memory buffer, and
 * checks the text they print. The archives they read are built by Archives in a temporary folder.
 * The swap is made before each test and undone after it, so one test's output never reaches the
 * next test's buffer.
 */
package com.dalvavo;

import static org.junit.Assert.assertTrue;

import com.dalvavo.updater.Archives;
import com.dalvavo.updater.LocalUpdatesRepository;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.FileUtil;
import com.dalvavo.util.ScriptEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line entry points, as the README runs them.
 */
public class CommandLineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void captureOutput() {
		stdout = System.out;
		// Autoflush makes each println reach the buffer before the test reads it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	@Test
	public void localUpdatesRepositoryPrintsAvailableAndInstalledUpdates() throws Exception {
		File root = folder.newFolder(".updates");
		Archives.update(new File(root, "available"), "U1", "lib/a.txt", "a");
		Archives.update(new File(root, "installed"), "U0", "lib/b.txt", "b");

		LocalUpdatesRepository.main(new String[] { root.getPath() });

		String printed = out.toString();
		// Archives.update gives each update Version=1 and the single issue ISSUE-id, so each
		// printed line joins the id, the bracketed issues, the version and the descriptor date.
		assertTrue(printed, printed.contains("U1 [ISSUE-U1] version = 1 12/01/2026"));
		assertTrue(printed, printed.contains("U0 [ISSUE-U0] version = 1 12/01/2026"));
	}

	@Test
	public void updateMetadataPrintsTheParsedDescriptor() throws Exception {
		File bar = Archives.bar(folder.getRoot(), "U7", "Version=3\nDate=01/02/2026\nIssues[0]=A\nIssues[1]=B\n");

		UpdateMetadata.main(new String[] { bar.getPath() });

		// Two Issues entries print as a comma-separated list, and this descriptor's Date line,
		// written after the default one that Archives adds, is the date that shows.
		assertTrue(out.toString(), out.toString().contains("U7 [A, B] version = 3 01/02/2026"));
	}

	@Test
	public void scriptEngineRunsAScript() throws Exception {
		File script = FileUtil.stringToFile("print(\"sum \" + (2 + 3));", folder.getRoot() + "/s.bsh");

		ScriptEngine.main(new String[] { script.getPath() });

		// The script computes 2 + 3 itself, so "sum 5" shows it was evaluated rather than echoed.
		assertTrue(out.toString(), out.toString().contains("sum 5"));
	}
}
