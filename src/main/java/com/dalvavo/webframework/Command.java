/*
 * The base class for request commands. RequestProcessor calls setBinaryDataContainer for multipart
 * requests, then processCommand, then getForwardUrl to choose the view. Subclasses override getKey
 * to name their view and override process to do their work; the base process only logs the access.
 */
package com.dalvavo.webframework;

import com.dalvavo.system.Logger;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class processes http request for a named command and redirects to HTML view. 
 *
 */
public abstract class Command implements ICommand {

	protected Object multipartData_=null;
	protected Class multipartDataType_;
	
	public String getKey() {
		// With this empty key, Views.getView returns "!!" unless a bundle defines an empty key.
		return "";
	};
	
	public String getForwardUrl() {
		return Views.getView(getKey());
	};
	
	
	public void processCommand(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		process(req, res);
	}

	public void setBinaryDataContainer(Object dataContainer,Class type){
		this.multipartData_ = dataContainer;
		this.multipartDataType_ = type;
	}

	protected void process(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		// log request
		String msg = "ACCESS -> " + req.getRemoteAddr() + " - " + this.getClass().getName() + " "; 
		// The query string is appended only when the request has one.
		msg += (req.getQueryString() !=null ? req.getQueryString() : "");
		
		Logger.log(msg, "system", Logger.LEVEL_DEBUG);		
	}
}
