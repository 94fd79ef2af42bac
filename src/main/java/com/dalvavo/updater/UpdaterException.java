/*
 * Base exception of the updater, whose message constants are looked up by key from Messages once
 * when the class initializes.
 */
package com.dalvavo.updater;

import com.dalvavo.BaseException;

/**
 * Base exception for updater system.
 */
public class UpdaterException extends BaseException
{

	private static final long serialVersionUID = 1L;

	public static final String MESSAGE_UPDATE_FILE_IS_CORRUPT =  Messages.getString("UpdaterException.2"); //$NON-NLS-1$
	public static final String MESSAGE_MISSING_UPDATE_FILE    =  Messages.getString("UpdaterException.3"); //$NON-NLS-1$
	public static final String MESSAGE_CANNOT_INSTALL_UPDATE	 =  Messages.getString("UpdaterException.4"); //$NON-NLS-1$
	public static final String MESSAGE_CANNOT_ADD_UPDATE 		 =  Messages.getString("UpdaterException.5"); //$NON-NLS-1$
	public static final String MESSAGE_CANNOT_SAVE_DEPLOYMENT_RECORDS = Messages.getString("UpdaterException.6"); //$NON-NLS-1$
	public static final String MESSAGE_CANNOT_LOAD_UPDATESMANAGER_IMPLEM = Messages.getString("UpdaterException.7"); //$NON-NLS-1$
	public static final String MESSAGE_CANNOT_LOAD_LOCAL_UPDATES_REPOSITORY_IMPLEM = Messages.getString("UpdaterException.8"); //$NON-NLS-1$

	public UpdaterException()
	{
		super();
	}

    public UpdaterException(String message)
    {
    	super(message);
    } 
	/**
	 * The message joins the text and the cause's toString, so "Copy failed" with an IOException
	 * "disk full" gives "Copy failed. Internal error:java.io.IOException: disk full".
	 */
	public UpdaterException(String message, Throwable e)
	{
	   super(message+". Internal error:"+ e, e);
	}

}
