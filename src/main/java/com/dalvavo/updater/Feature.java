/*
 * Declares twenty-one public string constants and no behaviour; each value is its constant's name
 * in lower case, and features are compared by these exact texts.
 */
package com.dalvavo.updater;

/**
 * String identifiers for the updater's features, the names that checkAccess checks.
 */
public class Feature {
	public static final String ADD_DEPLOYMENT = "add_deployment";
	public static final String ADD_UPDATE = "add_update";
	public static final String READ_UPDATE = "read_update";
	/**
	 * The tabs before some equals signs are only layout; no value contains whitespace.
	 */
	public static final String AVAILABLE_UPDATES	= "available_updates";
	public static final String CONNECT_TO_DEPLOYMENT = "connect_to_deployment";
	public static final String DELETE_DEPLOYMENT = "delete_deployment";
	public static final String DEPLOYMENT = "deployment";
	public static final String DEPLOYMENT_INFO = "deployment_info";
	public static final String PROGRESS_INFO	 = "progress_info";
	public static final String INSTALL_UPDATE = "install_update";
	public static final String UNINSTALL_UPDATE = "uninstall_update";
	public static final String UPDATE = "update";
	public static final String CONFIGURE = "configure";
	public static final String DOWNLOAD_UPDATE 	= "download_update";
	public static final String DOWNLOAD_LOG 	= "download_log";
	public static final String IMPORT_UPDATES	= "import_updates";
	public static final String SETTINGS = "settings";
	public static final String LOGS 	= "logs";
	public static final String CHANGE_SETTINGS	= "change_settings";
	public static final String RSS_FEED	= "rss_feed";
	public static final String VIEW_UPDATE_METADATA_ISSUES	= "view_update_metadata_issues";
}
