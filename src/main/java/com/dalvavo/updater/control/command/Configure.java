package com.dalvavo.updater.control.command;

import com.dalvavo.api.system.IConfigurator;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.ICommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Executed configuration class to configure web updater application.</p>
 * <p>Can be used by user or automatically configure system instead of IConfigurator object.</p>
 */
public class Configure extends BaseCommand {
	public static final String COMMAND_KEY="configure";
	/** index of the configurator to use for configuration */
	public static final String PARAMETER_CONFIG_INDEX="index";

	/**
	 * <p>Register class with factory so it is discoverable and accessible.</p>
	 */
	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, Configure.class.getName());
	}

	/** {@inheritDoc} */
	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	/** {@inheritDoc} */
	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		
		// access check
		updater.checkAccess(COMMAND_KEY);

		// load configurator classes
		String configIndex=req.getParameter(PARAMETER_CONFIG_INDEX);
		if (configIndex==null) {
			// if no configuration index is passed, attempt to use default value 'updater'
			configIndex="updater";
		}
		
		IConfigurator configurator=(IConfigurator)ServiceLocator.getInstance().make(IConfigurator.class.getName(), configIndex);
		configurator.configure();
	}
	

}
