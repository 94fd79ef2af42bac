package com.dalvavo.updater.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvavo.updater.Archives;
import com.dalvavo.updater.api.IUpdatesManager;
import com.dalvavo.updater.data.UpdateMetadata;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * Imports updates from another console over HTTP: the console itself, served by Jetty with its
 * screens, holding a second deployment of the same application and version.
 */
public class ImportUpdatesTest extends ConsoleTestBase {

	@Test
	public void importsTheUpdatesAnotherConsoleHasWithTheirReadmes() throws Exception {
		HttpSession session = login("admin", "admin");
		File source = deployment(session, "source");
		File archives = folder.newFolder();
		upload(session, source, Archives.update(archives, "U1", "readmes/U1README.txt", "one"));
		upload(session, source, Archives.update(archives, "U2", "lib/b.txt", "b"));
		File target = deployment(session, "target");
		upload(session, target, Archives.update(archives, "U2", "lib/b.txt", "b"));

		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		server.setHandler(webapp);
		server.start();
		try {
			String url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			assertEquals("/view/updates.jsp", send(session, "cmd=import_updates", "repositoryUrl", url).getForwardedUrl());

			IUpdatesManager updater = (IUpdatesManager) session.getAttribute("updater");
			assertArrayEquals(new String[] { "U1", "U2" },
					Arrays.stream(updater.listAvailableUpdates()).map(UpdateMetadata::getId).sorted().toArray());
			assertTrue("downloaded protected", new File(target, ".updates/available/U1.pbar").exists());
			assertEquals("one", new String(Files.readAllBytes(new File(target, "readmes/U1README.txt").toPath())));

			// a console whose protect_on_upload is FALSE serves plain archives
			Files.copy(Archives.update(archives, "U3").toPath(), new File(source, ".updates/available/U3.bar").toPath());
			updater.getSystemSettings().setProtectOnUpload("FALSE");
			send(session, "cmd=import_updates", "repositoryUrl", url);
			assertTrue(new File(target, ".updates/available/U3.bar").exists());
		} finally {
			server.stop();
		}

		// a download cut off midway leaves no partial update behind
		try (ServerSocket remote = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			Thread console = new Thread(() -> {
				// answers the list of updates, then sends part of U5's archive and hangs up
				String[] answers = { "Content-Length: 2\r\n\r\nU5",
						"Content-Disposition: attachment; filename=U5.bar;\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nPK\u0003\u0004 partial bar" };
				for (String answer : answers) {
					try (Socket socket = remote.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						while (!request.readLine().isEmpty()) {
							// the request's headers
						}
						socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + answer).getBytes("ISO-8859-1"));
					} catch (IOException e) {
						return;
					}
				}
			});
			console.start();
			send(session, "cmd=import_updates", "repositoryUrl", "http://localhost:" + remote.getLocalPort());
			console.join(10000);
		}
		assertEquals("view/error.jsp", lastResponse.getForwardedUrl());
		assertFalse(new File(target, ".updates/available/U5.bar").exists());
	}
}
