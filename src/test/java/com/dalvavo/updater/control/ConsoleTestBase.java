/*
 * Starts one UpdaterServlet per test class on a fresh data root and gives subclasses helpers that
 * build mock requests and pass each one through AuthenticationFilter to that servlet. startConsole
 * must run before any helper. It copies the security database from the test resources, writes an
 * empty settings file and a startup script, and sets the data-root system property before init.
 * Every send records its request and response in lastRequest and lastResponse, which tests read
 * after helpers such as login and deployment that return something else.
 */
package com.dalvavo.updater.control;

import com.dalvavo.webframework.AuthenticationFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * Starts the console once per test class, as the container does (UpdaterServlet's init), on a data
 * root holding the default security database, and sends requests through the authentication filter
 * to the servlet.
 */
public abstract class ConsoleTestBase {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	protected static File dataRoot;

	protected static UpdaterServlet servlet;

	@BeforeClass
	public static void startConsole() throws Exception {
		dataRoot = folder.newFolder("data");
		File db = new File(dataRoot, "config/db.enc");
		// Files.copy does not create folders, so the config folder must exist first.
		db.getParentFile().mkdirs();
		try (InputStream is = ConsoleTestBase.class.getResourceAsStream("/com/dalvavo/updater/config/db.enc")) {
			Files.copy(is, db.toPath());
		}
		new File(dataRoot, "config/settings.properties").createNewFile();
		File script = new File(dataRoot, "script/startup.bsh");
		script.getParentFile().mkdirs();
		Files.write(script.toPath(), "System.setProperty(\"test.startup_script\", \"ran\");".getBytes());
		// The property is set before the servlet is made and initialised, so the console starts on
		// this folder.
		System.setProperty("com.dalvavo.updater.data_root", dataRoot.getPath());

		servlet = new UpdaterServlet();
		servlet.init(new MockServletConfig());
	}

	/**
	 * Sends a request with the query string and form fields (name, value, ...) in the session.
	 */
	protected static MockHttpServletResponse send(HttpSession session, String query, String... fields) throws Exception {
		// A request with form fields goes as POST, and one with only a query string goes as GET.
		MockHttpServletRequest request = new MockHttpServletRequest(fields.length > 0 ? "POST" : "GET", "/console");
		request.setQueryString(query);
		// The mock does not parse the query string, so each pair is added as a parameter by hand.
		// The split limit of 2 keeps any later "=" in the value, the value is URL-decoded, and a
		// pair without "=" gets an empty value; for example "cmd=deployment&x=%3Cscript%3E" gives
		// cmd "deployment" and x "<script>".
		for (String pair : query.split("&")) {
			String[] parts = pair.split("=", 2);
			request.addParameter(parts[0], parts.length > 1 ? java.net.URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		for (int i = 0; i < fields.length; i += 2) {
			// Fields must come in name, value pairs, because an odd count makes fields[i + 1] run
			// past the end.
			request.addParameter(fields[i], fields[i + 1]);
		}
		return send(session, request);
	}

	protected static MockHttpServletResponse send(HttpSession session, MockHttpServletRequest request) throws Exception {
		// With a null session none is set, and the mock request makes a new session when the
		// console first asks for one.
		if (session != null) {
			request.setSession(session);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Each request gets a new filter, and the mock chain ends at the shared servlet, so only
		// requests the filter passes on reach it.
		new AuthenticationFilter().doFilter(request, response, new MockFilterChain(servlet));
		lastRequest = request;
		lastResponse = response;
		return response;
	}

	/**
	 * Overwritten by every send; tests read these after the helpers to inspect the last exchange.
	 */
	protected static MockHttpServletRequest lastRequest;

	protected static MockHttpServletResponse lastResponse;

	/**
	 * Sends the file as the upload form does (multipart, cmd=add_update).
	 */
	protected static MockHttpServletResponse upload(HttpSession session, File deployment, File archive) throws Exception {
		String boundary = "----boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each part opens with "--" and the boundary, and the file part names the archive as its
		// filename so that the handler treats it as an upload.
		String fields = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"cmd\"\r\n\r\nadd_update\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"deploymentRoot\"\r\n\r\n" + deployment.getPath() + "\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"update\"; filename=\"" + archive.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n";
		body.write(fields.getBytes("UTF-8"));
		// The archive's bytes are written as they are, not as text, so binary zip content reaches
		// the parser unchanged.
		body.write(Files.readAllBytes(archive.toPath()));
		// The closing boundary ends with a second "--", which marks the end of the body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/console");
		request.setContentType("multipart/form-data; boundary=" + boundary);
		request.setContent(body.toByteArray());
		return send(session, request);
	}

	/**
	 * Makes a deployment folder of App 1.0, registers it and connects to it.
	 */
	protected static File deployment(HttpSession session, String name) throws Exception {
		File root = folder.newFolder(name);
		new File(root, "META-INF").mkdirs();
		// The manifest declares App 1.0, matching the name and version the deployment is
		// registered with below.
		Files.write(new File(root, "META-INF/MANIFEST.MF").toPath(),
				"Manifest-Version: 1.0\nImplementation-Title: App\nImplementation-Version: 1.0\n".getBytes());
		send(session, "cmd=add_deployment", "deploymentRoot", root.getPath(), "applicationName", "App",
				"applicationVersion", "1.0", "alias", name);
		// The path is URL-encoded because it travels in the query string, which send decodes
		// again.
		send(session, "cmd=connect_to_deployment&deploymentRoot=" + java.net.URLEncoder.encode(root.getPath(), "UTF-8"));
		return root;
	}

	/**
	 * Logs in as the login page does and returns the session.
	 */
	protected static HttpSession login(String user, String password) throws Exception {
		send(null, "cmd=deployment", "userid", user, "password", password, "invoker", "login");
		// getSession(false) returns the session the login request made without creating one, and
		// null if it made none.
		return lastRequest.getSession(false);
	}
}
