/*
 * Runs the update jobs through ConsoleTestBase's helpers, as the servlet receives them, and checks
 * the deployment folders, the updates manager kept in the session, and the forwarded or redirected
 * view. Each test logs in afresh and gets its own archive folder, makes a deployment with a
 * distinct name, then uploads archives built by Archives and installs, uninstalls, downloads,
 * reads or is refused. assertRefused reads the error view and the exception left on the last
 * request, so it must follow directly after the send it checks.
 */
package com.dalvavo.updater.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvavo.updater.Archives;
import com.dalvavo.updater.BarProtection;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IUpdatesManager;
import com.dalvavo.updater.data.Log;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.OperationProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpSession;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The update jobs, each through the commands as the servlet runs them.
 */
public class UpdateJobsTest extends ConsoleTestBase {

	private HttpSession session;
	private File archives;

	@Before
	public void logIn() throws Exception {
		// A fresh session for each test, so the updater attribute and the connected deployment
		// start from this login.
		session = login("admin", "admin");
		archives = folder.newFolder();
	}

	private IUpdatesManager updater() {
		// deployment() connects this session's updater to the deployment it just made, so calls
		// through it act on that folder.
		return (IUpdatesManager) session.getAttribute("updater");
	}

	private String[] ids(UpdateMetadata[] updates) {
		// Sorting the ids makes the comparisons independent of listing order.
		return Arrays.stream(updates).map(UpdateMetadata::getId).sorted().toArray(String[]::new);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private void assertRefused(String message) {
		assertEquals("view/error.jsp", lastResponse.getForwardedUrl());
		// The exception text doubles as the failure message, so a different refusal shows what
		// came back instead.
		assertTrue(String.valueOf(lastRequest.getAttribute("Exception")),
				String.valueOf(lastRequest.getAttribute("Exception")).contains(message));
	}

	@Test
	public void uploadsABarAndAProtectedPbarWithTheirReadmes() throws Exception {
		File dep = deployment(session, "upload");

		MockHttpServletResponse response = upload(session, dep, Archives.update(archives, "U1", "readmes/U1README.txt", "one"));
		// A successful upload redirects to the update command rather than forwarding to a view.
		assertEquals("console?cmd=update", response.getRedirectedUrl());
		// protect returns the path of a protected copy of the U2 archive; the upload still stores
		// U2 as a plain .bar under available.
		File protectedBar = new File(new BarProtection().protect(
				Archives.update(archives, "U2", "readmes/U2README.txt", "two").getPath()));
		upload(session, dep, protectedBar);

		assertArrayEquals(new String[] { "U1", "U2" }, ids(updater().listAvailableUpdates()));
		assertTrue(new File(dep, ".updates/available/U2.bar").exists());
		// Readmes inside an archive are copied into the deployment folder when it is uploaded.
		assertEquals("one", read(new File(dep, "readmes/U1README.txt")));
		assertEquals("two", read(new File(dep, "readmes/U2README.txt")));

		// an update whose readme cannot be copied, for its rules return no listener, is refused
		upload(session, dep, Archives.update(archives, "U3", "readmes/U3README.txt", "three", "U3.bar.rule", "return 1;"));
		assertEquals("view/error.jsp", lastResponse.getForwardedUrl());
		// The refused upload leaves no archive under available.
		assertFalse(new File(dep, ".updates/available/U3.bar").exists());
	}

	@Test
	public void readsAnUpdatesReadme() throws Exception {
		File dep = deployment(session, "readme");
		upload(session, dep, Archives.update(archives, "U1", "readmes/U1README.txt", "Read me first"));

		// read_update redirects to the readme view and puts the readme text in the session under
		// readUpdate.
		assertEquals("view/readMeUpdate.jsp", send(session, "cmd=read_update&updateId=U1").getRedirectedUrl());
		assertEquals("Read me first", session.getAttribute("readUpdate"));
	}

	private File deploymentWithFiles(String name) throws Exception {
		File dep = deployment(session, name);
		new File(dep, "lib").mkdirs();
		Files.write(new File(dep, "lib/a.txt").toPath(), "old".getBytes());
		Files.write(new File(dep, "lib/del.txt").toPath(), "gone".getBytes());
		// U1 replaces lib/a.txt, adds lib/sub/new.txt, deletes lib/del.txt, and carries a rule
		// script whose onAfterDeploy sets the test.rule property; the script returns itself as the
		// listener.
		upload(session, dep, Archives.bar(archives, "U1", "ApplicationVersion=1.0\nDate=12/01/2026\nDeleteFiles[0]=lib/del.txt\n",
				"lib/a.txt", "new", "lib/sub/new.txt", "added",
				"U1.bar.rule", "import com.dalvavo.updater.api.*;\n"
						+ "onAfterDeploy(event) { System.setProperty(\"test.rule\", UpdateMetadata.getId()); }\n"
						+ "return (IUpdateDeployerEventListener) this;"));
		return dep;
	}

	@Test
	public void installsAnUpdateWithItsRulesAndProgress() throws Exception {
		File dep = deploymentWithFiles("install");

		assertEquals("/view/updates.jsp", send(session, "cmd=install_update&updateId=U1").getForwardedUrl());

		assertEquals("new", read(new File(dep, "lib/a.txt")));
		assertEquals("added", read(new File(dep, "lib/sub/new.txt")));
		assertFalse(new File(dep, "lib/del.txt").exists());
		// The replaced file is backed up under backup/U1.bar with its old content, which the
		// uninstall test relies on to restore it.
		assertEquals("old", read(new File(dep, ".updates/backup/U1.bar/lib/a.txt")));
		assertArrayEquals(new String[] { "U1" }, ids(updater().listInstalledUpdates()));
		assertEquals(0, updater().listAvailableUpdates().length);
		// The rule's onAfterDeploy ran, setting the property to the update id.
		assertEquals("U1", System.getProperty("test.rule"));
		assertTrue(Arrays.stream(updater().listLogs(updater().getConnectedDeployment()))
				.anyMatch(log -> log.getFileName().endsWith(".deploy.log") && "U1".equals(log.getUpdateId())));
		OperationProgress progress = (OperationProgress) session.getAttribute("installUpdateProgress");
		// The last progress entry reports completion, with 1.0 as the whole.
		assertEquals("Finished installing U1", progress.getProgress().getLast().getProgressMessage());
		assertEquals(1.0f, progress.getProgress().getLast().getProgressPercentage(), 0);
		assertEquals("/view/progress.jsp", send(session, "cmd=progress_info").getForwardedUrl());
	}

	@Test
	public void uninstallsAnUpdateAndListsAndServesItsLogs() throws Exception {
		File dep = deploymentWithFiles("uninstall");
		send(session, "cmd=install_update&updateId=U1");

		assertEquals("/view/updates.jsp", send(session, "cmd=uninstall_update&updateId=U1").getForwardedUrl());

		// Uninstalling restores the backed-up file, brings back the deleted one and removes the
		// folder the update added.
		assertEquals("old", read(new File(dep, "lib/a.txt")));
		assertEquals("gone", read(new File(dep, "lib/del.txt")));
		assertFalse(new File(dep, "lib/sub").exists());
		// The uninstalled update goes back to the available list.
		assertArrayEquals(new String[] { "U1" }, ids(updater().listAvailableUpdates()));
		assertEquals(0, updater().listInstalledUpdates().length);

		assertEquals("/view/logs.jsp", send(session, "cmd=logs").getForwardedUrl());
		for (IDeployment deployment : updater().listDeployments()) {
			updater().listLogs(deployment); // as the logs screen lists them
		}
		Log undeploy = Arrays.stream(updater().listLogs(updater().getConnectedDeployment()))
				.filter(log -> log.getFileName().endsWith(".undeploy.log")).findFirst().get();
		// The log is served by its file name, and its text holds the start message.
		String text = send(session, "cmd=download_log&fileName=" + undeploy.getFileName()).getContentAsString();
		assertTrue(text, text.contains("Started uninstalling U1"));

		File noLogs = deployment(session, "nologs");
		// The connected deployment is now nologs, and its log listing must come back empty rather
		// than fail.
		new File(noLogs, ".updates/logs").delete();
		assertEquals(0, updater().listLogs(updater().getConnectedDeployment()).length);
	}

	@Test
	public void installsAServicePack() throws Exception {
		File dep = deployment(session, "servicepack");
		File pack = new File(archives, "pack");
		Archives.update(pack, "U2", "lib/u2.txt", "two");
		Archives.bar(pack, "U3", "ApplicationVersion=1.0\nDependencyIds[0]=U2\n", "lib/u3.txt", "three");
		// The pack holds U2 and U3, with U3 depending on U2.
		upload(session, dep, servicePack(archives, pack));

		// Installing the pack installs both updates it holds; neither the pack nor its contents
		// are left available, and SP1 does not appear among the installed ids.
		send(session, "cmd=install_update&updateId=SP1");

		assertArrayEquals(new String[] { "U2", "U3" }, ids(updater().listInstalledUpdates()));
		assertEquals(0, updater().listAvailableUpdates().length);
		assertEquals("three", read(new File(dep, "lib/u3.txt")));

		// U6 of the pack needs U5, which is available but needs U4, which is nowhere
		upload(session, dep, Archives.bar(archives, "U5", "ApplicationVersion=1.0\nDependencyIds[0]=U4\n", "lib/u5.txt", "five"));
		File pack2 = new File(archives, "pack2");
		Archives.bar(pack2, "U6", "ApplicationVersion=1.0\nDependencyIds[0]=U5\n", "lib/u6.txt", "six");
		upload(session, dep, servicePack(archives, pack2));
		// U6 needs U5, which is available but needs U4, so resolution follows the chain and fails
		// at the one update that is missing.
		send(session, "cmd=install_update&updateId=SP1");
		assertRefused("Cannot resolve dependency U4");
	}

	/** SP1.bar holding the archives of the folder pack. */
	private static File servicePack(File dir, File pack) throws Exception {
		File sp = new File(dir, "SP1.bar");
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(sp))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("SP1.bar.txt"));
			// ServicePack=true marks the archive as a pack, and the file names in the folder
			// become the entry names.
			zip.write("Id=SP1\nDate=12/04/2026\nApplicationVersion=1.0\nServicePack=true\n".getBytes());
			for (File bar : pack.listFiles()) {
				zip.putNextEntry(new java.util.zip.ZipEntry(bar.getName()));
				zip.write(Files.readAllBytes(bar.toPath()));
			}
		}
		return sp;
	}

	@Test
	public void downloadsUpdatesProtectedOrNotAndFeedsThemAsRss() throws Exception {
		File dep = deployment(session, "download");
		upload(session, dep, Archives.update(archives, "U1", "lib/a.txt", "a"));
		String query = "cmd=download_update&applicationName=App&applicationVersion=1.0&updateId=U1";

		MockHttpServletResponse response = send(session, query);
		// While protection is on, the download is a .pbar: a zip whose single entry is the
		// encrypted U1.bar.
		assertTrue(response.getHeader("Content-Disposition").contains("U1.pbar"));
		File pbar = new File(archives, "U1.pbar");
		Files.write(pbar.toPath(), response.getContentAsByteArray());
		FileHeader entry = new ZipFile(pbar).getFileHeaders().get(0);
		assertEquals("U1.bar", entry.getFileName());
		assertTrue(entry.isEncrypted());

		// Turning protection off makes the same query return the plain archive, whose first entry
		// is the descriptor.
		updater().getSystemSettings().setProtectOnUpload("FALSE");
		response = send(session, query);
		assertTrue(response.getHeader("Content-Disposition").contains("U1.bar"));
		ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals("U1.bar.txt", zip.getNextEntry().getName());

		String rss = send(session, "cmd=rss_feed").getContentAsString();
		assertEquals("browsers show it as a page through its stylesheet", "text/xml", lastResponse.getContentType());
		assertTrue(rss, rss.contains("<title>U1</title>"));
		// The ampersands of the download link are escaped as &amp; in the XML.
		assertTrue(rss, rss.contains("/console?cmd=download_update&amp;applicationName=App&amp;applicationVersion=1.0&amp;updateId=U1"));
	}

	@Test
	public void validatorsRefuseWrongVersionsMissingDependenciesDependentsAndChangedFiles() throws Exception {
		File dep = deployment(session, "refusals");
		// U9 declares version 2.0 for a deployment of App 1.0, so it is refused at upload and
		// nothing is stored.
		upload(session, dep, Archives.bar(archives, "U9", "ApplicationVersion=2.0\n", "lib/x.txt", "x"));
		assertRefused("Version mismatch");
		assertFalse(new File(dep, ".updates/available/U9.bar").exists());

		upload(session, dep, Archives.update(archives, "U2", "lib/u2.txt", "two"));
		upload(session, dep, Archives.bar(archives, "U3", "ApplicationVersion=1.0\nDependencyIds[0]=U2\n", "lib/u3.txt", "three"));
		// Installing U3 before its dependency U2 is refused, and both updates stay available.
		send(session, "cmd=install_update&updateId=U3");
		assertRefused("Dependency error. Update [U2], is required");
		assertArrayEquals(new String[] { "U2", "U3" }, ids(updater().listAvailableUpdates()));

		send(session, "cmd=install_update&updateId=U2");
		send(session, "cmd=install_update&updateId=U3");
		// U2 cannot be uninstalled while U3, which depends on it, is installed.
		send(session, "cmd=uninstall_update&updateId=U2");
		assertRefused("Update [U3], depends on [U2]");

		// A file that U3 installed is changed by hand, so uninstalling U3 is refused and both
		// updates stay installed.
		Files.write(new File(dep, "lib/u3.txt").toPath(), "changed".getBytes());
		send(session, "cmd=uninstall_update&updateId=U3");
		assertRefused("is different from the one installed by update U3");
		assertArrayEquals(new String[] { "U2", "U3" }, ids(updater().listInstalledUpdates()));
	}
}
