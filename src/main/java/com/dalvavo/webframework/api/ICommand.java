/*
 * Declares a command that processes a servlet request and response, exposes a key and forward URL,
 * and accepts a typed data container.
 */
package com.dalvavo.webframework.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICommand 

{ 
	void processCommand(HttpServletRequest request, HttpServletResponse response) throws Exception;

		
	void setBinaryDataContainer(Object dataContainer, Class type);
	
	String getKey();
	
	String getForwardUrl();
}
