/*
 * Loading Boot and WebConfigurator by name at startup runs their static initializers, and
 * WebConfigurator's initializer registers itself and configures views and the framework. Both GET
 * and POST then go through one routine. It checks the query string with the ESAPI validator, looks
 * up an IRequestProcessor in ServiceLocator and hands the request to it. Any exception is logged
 * and forwarded to an error page as the "Exception" request attribute.
 */
package com.dalvavo.updater.control;

import com.dalvavo.BaseException;
import com.dalvavo.security.AccessDeniedException;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.IRequestProcessor;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * <p>Updater Servlet starts the Updater management console application.</p>
 */
public class UpdaterServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = 1L;

	/**
	 * <p>Initializes Updater management console application by loading the boot and web configurator classes.</p>
	 * <p>{@inheritDoc}</p>
	 */
	@Override
	public void init() throws ServletException {
		super.init();
		// Both loads share one try, so if Boot cannot be found, WebConfigurator is not loaded
		// either.
		try {
			// load Boot class
			Class.forName("com.dalvavo.updater.Boot");
			// load custom updater configurator
			Class.forName("com.dalvavo.updater.config.WebConfigurator");
		} catch (ClassNotFoundException e) {
			Logger.log("Could not load Boot program. The class was not found. "+BaseException.stackTrace(e), "system", Logger.LEVEL_ERROR);
		}
	}

	/**
	 * <p>Routes request to framework request processor.</p>
	 **/
	private void doProcess(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		String query=request.getQueryString();
		try {
			// validate HTTP query string
			try {
				// Up to 2000 characters are accepted, and a null query string is allowed because
				// the last argument is true. A failure throws ValidationException or
				// IntrusionException. The returned value is not used.
				ESAPI.validator().getValidInput("HTTP query string: " + query, query, "HTTPQueryString", 2000, true);
			} catch (IntrusionException e) {
				Logger.log(e.getMessage(), "updater", Logger.LEVEL_WARN);
				// The rethrow sends an intrusion to the outer catch, so it is also logged at error
				// level and forwarded to the error page.
				throw e;
			}
			
			IRequestProcessor reqProcessor = (IRequestProcessor)ServiceLocator.getInstance().make(IRequestProcessor.class.getName());
			reqProcessor.processRequest(request, response);
			
		}  catch (Exception e) {
			// Kept in a separate variable so a validation failure can be swapped for a generic
			// exception below.
			Exception error = e; 
			if (error instanceof AccessDeniedException) {
				Logger.log("Request ["+query+"] from "+request.getRemoteAddr()+" was denied !", "updater", Logger.LEVEL_WARN);
			} 

			// log exception
			Logger.log(error.toString()+" "+BaseException.stackTrace(error), "updater", Logger.LEVEL_ERROR);
			
			// replace validation errors with a generic message
			if (error instanceof ValidationException) {
				// The full validation error has already been logged, so the error page gets only
				// this fixed message with the query text.
				error=new Exception("org.owasp.esapi.errors.ValidationException: HTTP query string: "+query+": Invalid input.");
			}
			
			try {
				request.setAttribute("Exception", error);
				// A relative path resolves against the current request's path.
				RequestDispatcher newRequest = request.getRequestDispatcher("view/error.jsp");
				newRequest.forward(request, response);
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
	}

	/** {@inheritDoc} */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled the same way.
		doProcess(request, response);
	}

	/** {@inheritDoc} */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doProcess(request, response);
	}

}
