package com.dalvavo.webframework.api;

import javax.servlet.Filter;

/**
 * This class is a Filter that restricts access to any URL resource unless the user is
 * authorized to access that resource.
 */
public interface IAuthenticationFilter extends Filter {

}
