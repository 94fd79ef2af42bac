/*
 * A servlet filter that looks up another IAuthenticationFilter through
 * ServiceLocator.makeAndInject on every request and passes the request, response and chain on to
 * it. A lookup failure is rethrown as an IOException that carries only the text of the
 * ServiceLocatorException.
 */
package com.dalvavo.webframework;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.webframework.api.IAuthenticationFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class AuthenticationFilter implements IAuthenticationFilter {

	private FilterConfig filterConfig_;
	
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		try {
			IAuthenticationFilter authenticator = (IAuthenticationFilter) ServiceLocator.getInstance().makeAndInject(IAuthenticationFilter.class.getName());
			authenticator.doFilter(request, response, chain);
		} catch (ServiceLocatorException e) {
			throw new IOException(e.toString());
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		filterConfig_ = filterConfig;
	}
	
	
	
	public void destroy() {
	}

}
