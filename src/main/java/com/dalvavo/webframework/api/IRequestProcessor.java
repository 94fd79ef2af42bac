package com.dalvavo.webframework.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface enforces that the request processor perform the
 * same way with potentially different implementations.
 *
 */
public interface IRequestProcessor {
	/**
	 * This method will process the http servlet request and response
	 * into the command. This will offload the functionality out of 
	 * servlet to process the request.
	 */
	void processRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	throws Exception;
	
}
