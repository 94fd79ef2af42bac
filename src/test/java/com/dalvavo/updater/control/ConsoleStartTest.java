/*
 * Drives the console that ConsoleTestBase starts once, sending each request through the
 * authentication filter to the servlet and checking the forwarded view and what lands in the
 * session or request. Covers the startup script, logging in and out, refused requests, moving
 * settings to a new data root and reading them back, and deployment records that cannot be read.
 * Every test in the class shares the servlet and its data root.
 */
package com.dalvavo.updater.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvavo.security.AccessDeniedException;
import com.dalvavo.security.Encryption;
import com.dalvavo.security.User;
import com.dalvavo.updater.config.SystemSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Starting the console, logging in and out, settings and permissions.
 */
public class ConsoleStartTest extends ConsoleTestBase {

	@Test
	public void startsRunsTheStartupScriptAndLogsInAndOut() throws Exception {
		// The startup script written under the data root sets this property during init, so its
		// value shows that the script ran.
		assertEquals("ran", System.getProperty("test.startup_script"));

		HttpSession session = login("admin", "admin");
		// A successful login forwards to the deployments screen.
		assertEquals("/view/deployments.jsp", lastResponse.getForwardedUrl());
		assertEquals("T", session.getAttribute("authenticated"));
		assertEquals("admin", ((User) session.getAttribute("user")).getName());

		assertEquals("/index.jsp", send(session, "cmd=logout").getForwardedUrl());
		// Logout invalidates the session as well as forwarding to the index page.
		assertTrue(((MockHttpSession) session).isInvalid());
	}

	@Test
	public void wrongPasswordReturnsToTheLoginPage() throws Exception {
		// The login fields go with no session, the same way the login form posts them.
		MockHttpServletResponse response = send(null, "cmd=deployment", "userid", "admin", "password", "wrong", "invoker", "login");

		assertEquals("/index.jsp", response.getForwardedUrl());
		assertEquals("Access denied !", ((Exception) lastRequest.getAttribute("Exception")).getMessage());
		// After a failed login the authenticated flag must not be "T".
		assertFalse("T".equals(lastRequest.getSession().getAttribute("authenticated")));
	}

	@Test
	public void refusedRequestsShowTheErrorPage() throws Exception {
		// without a login the request acts as nobody, who may not open the settings
		assertEquals("view/error.jsp", send(null, "cmd=settings").getForwardedUrl());
		// A request without a login gets the session user nobody, and the refusal is kept on the
		// request as an AccessDeniedException.
		assertTrue(lastRequest.getAttribute("Exception") instanceof AccessDeniedException);
		assertEquals("nobody", ((User) lastRequest.getSession().getAttribute("user")).getName());

		// The query decodes to a script tag, which validation rejects even for a logged-in
		// administrator.
		assertEquals("view/error.jsp", send(login("admin", "admin"), "cmd=deployment&x=%3Cscript%3E").getForwardedUrl());
		assertTrue(lastRequest.getAttribute("Exception").toString().contains("ValidationException"));
	}

	@Test
	public void settingsAreSavedUnderTheDataRootAndReadBackByAFreshConfiguration() throws Exception {
		File newRoot = folder.newFolder("newroot");
		HttpSession session = login("admin", "admin");

		// Every field of the settings form is posted: the new data root, a repository address,
		// blank proxy fields, protection turned off, and the old and new administrator passwords.
		MockHttpServletResponse response = send(session, "cmd=change_settings", "dataRoot", newRoot.getPath(),
				"onlineRepositoryUrl", "http://localhost:9/", "proxyServer", "", "proxyPort", "",
				"protectOnUpload", "false", "oldAdminPwd", "admin", "newAdminPwd", "s3cret");

		assertEquals("/view/settings.jsp", response.getForwardedUrl());
		Properties settings = new Properties();
		// The settings are written under the new root's config folder, not under the root the
		// console started on.
		settings.load(new FileInputStream(new File(newRoot, "config/settings.properties")));
		assertEquals("http://localhost:9/", settings.getProperty("com.dalvavo.updater.online_repository"));
		// The flag is stored in upper case: "false" sent becomes "FALSE".
		assertEquals("FALSE", settings.getProperty("com.dalvavo.updater.protect_on_upload"));
		assertTrue(new File(newRoot, "config/loggerconfig.properties").exists());
		Properties db = new Properties();
		// The new password is stored in the encrypted security database under the new root, so the
		// file has to be decrypted to check it.
		db.load(new StringReader(new Encryption().decryptFile(new File(newRoot, "config/db.enc").getPath())));
		assertTrue(db.containsValue("s3cret"));

		// Clearing the property means the address read back below cannot come from a leftover
		// system property.
		System.clearProperty("com.dalvavo.updater.online_repository");
		// Reconfiguring only works with the new password, and it forwards to the deployments
		// screen.
		send(login("admin", "s3cret"), "cmd=configure");
		assertEquals("/view/deployments.jsp", lastResponse.getForwardedUrl());
		assertEquals("http://localhost:9/", SystemSettings.getInstance().getOnlineRepositoryAddress());
		// The old password no longer logs in, so the request lands back on the index page.
		assertEquals("/index.jsp", send(null, "cmd=deployment", "userid", "admin", "password", "admin", "invoker", "login").getForwardedUrl());

		// a root that has no settings file yet moves to another
		File thirdRoot = folder.newFolder("thirdroot");
		// The next move starts from a root whose settings file has been removed, and a settings
		// file must still be written under the third root.
		new File(newRoot, "config/settings.properties").delete();
		send(login("admin", "s3cret"), "cmd=change_settings", "dataRoot", thirdRoot.getPath(), "onlineRepositoryUrl", "http://localhost:9/",
				"proxyServer", "", "proxyPort", "", "protectOnUpload", "false", "oldAdminPwd", "", "newAdminPwd", "");
		assertTrue(new File(thirdRoot, "config/settings.properties").exists());
	}

	@Test
	public void deploymentRecordsThatCannotBeReadAreNotOverwritten() throws Exception {
		// The deployment records are a serialized file under the data root named by the system
		// property.
		File records = new File(System.getProperty("com.dalvavo.updater.data_root"), "config/com.dalvavo.updater.DeploymentsRepository.ser");
		// Bytes that cannot be deserialised stand in place of the records.
		Files.write(records.toPath(), "damaged".getBytes());

		send(login("admin", "admin"), "cmd=add_deployment", "deploymentRoot", folder.newFolder().getPath(), "applicationName", "App",
				"applicationVersion", "1.0", "alias", "new");

		// Adding a deployment fails, and the damaged file must still hold its bytes instead of
		// being replaced by a new list.
		assertEquals("view/error.jsp", lastResponse.getForwardedUrl());
		assertEquals("damaged", new String(Files.readAllBytes(records.toPath())));
		// Removing the file keeps it away from the other tests, which share this data root.
		records.delete();
	}
}
