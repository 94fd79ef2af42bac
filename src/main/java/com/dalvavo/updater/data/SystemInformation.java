package com.dalvavo.updater.data;

/**
 * Class for exposing the version and copyright of deployer.
 *
 */
public class SystemInformation {
	private String version_ = "1.0.10";
	private String copyright_ = "2009";
	
	private SystemInformation(){}
	/**
	 * @return version number as string
	 */
	public static String version() {
		return new SystemInformation().version_;
	}
	/**
	 * @return copyright string
	 */
	public static String copyright() {
		return new SystemInformation().copyright_;
	}
	
	
}
