package com.dalvavo.updater.control;

import com.dalvavo.security.User;
import com.dalvavo.security.api.ISecurityManager;
import com.dalvavo.system.Inject;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.IAuthenticationFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Updater Authentication Filter.
 * Forwards request and session objects to authentication mechanism and decides whether to stop the request at this point or forward it for processing.</p>  
 */
public class AuthenticatorFilter implements IAuthenticationFilter {
	private FilterConfig filterConfig_=null;
	private ISecurityManager security_ = null;

	/**
	 * <p>Register class to factory so it becomes discoverable and accessible.</p> 
	 */
	static {
		ServiceLocator.getInstance().register(IAuthenticationFilter.class.getName(), AuthenticatorFilter.class.getName()); 
	}

	/**
	 * <p>Injects the Security Manager implementation into the filter.</p>
	 * @param	security			SecurityManager implementation
	 */
	@Inject
	public AuthenticatorFilter(ISecurityManager security) { security_=security; }

	public AuthenticatorFilter() {	}

	/**
	 * <p>Method used for doing authentication and authorization of user requests.
	 * It decides whether a request should be forwarded to controller or presentation layers, or generates a ServletRequest for Login page.</p>
	 * <p>{@inheritDoc}</p>	 
	 **/
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// check requests for invoker value="login" which means login and authenticate user etc
		
		HttpSession session = ((HttpServletRequest)request).getSession(false);
		 
		// Check to see if a session has already been created for the current user.
		// This method returns null if there was no previous session
		if (session==null) {
			// there is no session, so this is the default page
			processNonAuthenticated((HttpServletRequest)request, (HttpServletResponse)response, chain);
		} else {
			// there is a session, so check for authentication on each request
			boolean authenticated="T".equals(session.getAttribute("authenticated"));
			
			// if the next page is not the login page then go ahead; else close the session
			String invoker = ((HttpServletRequest)request).getParameter("invoker");
			if (authenticated && !"login".equals(invoker)) {
				// invoke rest of the filters or invoke real servlet or JSP if there are no more filters
				chain.doFilter(request, response);
			} else {
				// close the session
				session.invalidate();
				processNonAuthenticated((HttpServletRequest)request, (HttpServletResponse)response, chain);
			}
		}
	}
	
	/**
	 * <p>Identifies whether request is a login request or not authenticated yet request, and performs the login process or generates a ServletRequest for Login page.</p>
 	 * @param 	req			HttpServletRequest
	 * @param	res			HttpServletResponse
	 */
	private void processNonAuthenticated(HttpServletRequest req, HttpServletResponse res, FilterChain chain) throws IOException, ServletException {
		String userid=req.getParameter("userid");
		String passwd=req.getParameter("password");
		String reload=req.getParameter("reload");
		if("true".equalsIgnoreCase(reload)) {
			req.setAttribute("Exception", new ServletException("Session already expired. Login again!"));
			RequestDispatcher newRequest = req.getRequestDispatcher("/index.jsp");
			newRequest.forward(req, res);
			return;
		}
		// check password for null
		if (passwd==null)
			passwd="";
		// add login and password checks
		User user=security_.retrieveUser(userid);
		if (security_.checkUser(user, passwd)) {
			// set authenticated attribute in session
			HttpSession session = req.getSession(true);
			session.setAttribute("authenticated", "T");
			session.setAttribute("user", user);
			
			chain.doFilter(req, res);
		} else {
			req.getSession().invalidate();
			req.setAttribute("Exception", new ServletException("Access denied !"));
			Logger.log("Access denied for ["+userid+"] @"+req.getRemoteAddr()+" !!", "updater", Logger.LEVEL_ERROR);
			RequestDispatcher newRequest = req.getRequestDispatcher("/index.jsp");
			newRequest.forward(req, res);
		}
	}
	
	/**
	 * <p>Method used for initialization of authentication filter. 
	 * Stores the filter configuration.</p>
	 **/
	public void init(FilterConfig filterConfig) throws ServletException {
		filterConfig_ = filterConfig;
	}

	/**
	 * <p>Method used for destroying the authentication filter</p> 
	 **/
	public void destroy() {
		
	}

}
