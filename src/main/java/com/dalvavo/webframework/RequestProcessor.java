/*
 * Acts as a front controller. It parses multipart bodies with UploadHandler and reads the cmd
 * parameter from the request or, failing that, from the upload's fields. It builds the matching
 * ICommand through ServiceLocator.make and runs it. It then redirects to the command's view URL
 * for multipart requests, or forwards to it otherwise.
 */
package com.dalvavo.webframework;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;
import com.dalvavo.webframework.api.IRequestProcessor;
import com.dalvavo.webframework.multipart.UploadHandler;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestProcessor implements IRequestProcessor
{

	private boolean multipartData_ = false;

	
	static {
		ServiceLocator.getInstance().register(IRequestProcessor.class.getName(), RequestProcessor.class.getName());
	}

	
	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{

		
		UploadHandler uplHandler=null;
	    String contentType = request.getContentType();
	     // Only the prefix is compared, so "multipart/form-data; boundary=xyz" matches.
	     if (contentType != null && contentType.startsWith("multipart/form-data"))
	     {
	         multipartData_ = true;
	         uplHandler = new UploadHandler();
	         uplHandler.processDocStream(request);
	     }


		String cmdParam = request.getParameter("cmd");

		// Form fields inside a multipart body are read by UploadHandler, so cmd falls back to its
		// parameters when the request parameters lack it.
		if(cmdParam == null && uplHandler != null && uplHandler.getRequestParams().get("cmd") != null)
			cmdParam = uplHandler.getRequestParams().get("cmd");

		if (cmdParam == null) 
		{
			throw new FrameworkException(FrameworkException.MESSAGE_MISSING_REQUIRED_PARAMETER +" 'cmd'.");
		}

		// The cmd value names which registered ICommand implementation is built.
		ICommand cmd = (ICommand)ServiceLocator.getInstance().make(ICommand.class.getName(), cmdParam);

		assert (cmd != null);
		
		if (uplHandler != null)
			cmd.setBinaryDataContainer(uplHandler,uplHandler.getClass());
			
		// execute command object
		cmd.processCommand(request, response);
		// getSession() creates a session if the request has none.
		ServletContext context = request.getSession().getServletContext();

		// redirect or forward to the requested view
		
		try
		{
			if (multipartData_)
				response.sendRedirect(cmd.getForwardUrl());
			else
			{
				// A forward is skipped if the command already committed the response, for example
				// by writing a file through FileServe.
				if (!response.isCommitted())
				{
					RequestDispatcher dispatcher = context.getRequestDispatcher(cmd.getForwardUrl());
					dispatcher.forward(request, response);
				}
			}

		}
		catch (ServletException e)
		{
			// The failure is logged to the servlet context and printed before it is rethrown
			// unchanged.
			context.log(e.toString());
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			context.log(e.toString());
			e.printStackTrace();
			throw e;
		}
	}

	
}
