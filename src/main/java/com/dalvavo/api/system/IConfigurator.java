/*
 * Declares a single configuration step that reports failure as a ConfigurationException.
 */
package com.dalvavo.api.system;

import com.dalvavo.system.ConfigurationException;

public interface IConfigurator {

	void configure() throws ConfigurationException;

}
