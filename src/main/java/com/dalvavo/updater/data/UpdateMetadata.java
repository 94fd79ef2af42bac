package com.dalvavo.updater.data;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.Messages;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.api.IUpdateArchiveParser;
import com.dalvavo.webframework.config.Configurator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class represents meta information abount software update
 * like unique ID, version, list to files/folders to be deleted,
 * list of files/folder that should be added, etc.
 * 
 *
 */
public class UpdateMetadata implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String FILE_NAME_SUFFIX = ".bar";
	public static final String DESCRIPTOR_NAME_SUFFIX = ".bar.txt";
	public static final String RULES_NAME_SUFFIX = ".bar.rule";
	public static final String STATUS_MESSAGE_PREFIX = "UpdateMetadata.Status.";
	public static final int STATUS_AVAILABLE = 0;
	public static final int STATUS_INSTALLED = 1;
	public static final int STATUS_ERROR = 2;
	/**
	 * Indexed by status code, so entry order must stay AVAILABLE, INSTALLED, ERROR (0, 1, 2). The
	 * texts are looked up once, when the class loads.
	 */
	public static final String STATUS_TEXT [] = {
		Messages.getString(STATUS_MESSAGE_PREFIX + STATUS_AVAILABLE), //$NON-NLS-1$
		Messages.getString(STATUS_MESSAGE_PREFIX + STATUS_INSTALLED), //$NON-NLS-1$
		Messages.getString(STATUS_MESSAGE_PREFIX + STATUS_ERROR)}; //$NON-NLS-1$
	
	
	private Set<String>addFiles = null;
	private Set<String>deleteFiles = null;
	private Set<String>updateFiles = null;
	private String id_; //ID uniquely identifying the update
	private String name_; //Name for display for the update
	private Set<String> issues_; //List of issues that the update is fixing
	private String version_; //Version ID of the update
	private String applicationName_; // Name of the application to which the update is apllied
	private String applicationVersion_; // Version of the application to which the update is apllied
	private String path_; //local path of the update archive
	private String date_; //date as string
	private long size; //size of the update archive
	private int status_;
	private String deployerScriptRules_;
	private List<UpdateMetadata> dependencyArchives_; //List of dependencies as UpdateMetadata objects
	private List<String> dependencyIds_; //Dependencies as string
	/**
	 * Kept as a string; isServicePack is true only for "true" in any letter case. It defaults to
	 * "false".
	 */
	private String servicePack_ = "false";//string representation of boolean wheather this update is a cumulative  one.
	private java.sql.Timestamp installedDate_;
	
	/**
	 * Public and never set by init, so it stays null unless assigned.
	 */
	public Properties updateProperties;

	
	/**
	 * Empty constructor
	 */
	public UpdateMetadata(){
		init();
	}
	/**
	 * Constructor for creating UpdateMetadata instance from update archive. <code>path</code> parameter
	 * is the full path (with the name) of the update.
	 * 
	 * @param path - name and full path of software update archive.
	 * @throws UpdaterException 
	 */
	public UpdateMetadata(String path) throws UpdaterException {
		if(path == null){
			throw new UpdaterException("Cannot parse UpdateMetadata when Path is null.");
		}
		setPath(path);
		init();
		IUpdateArchiveParser parser;
		try {
			parser = (IUpdateArchiveParser)ServiceLocator.getInstance().make(IUpdateArchiveParser.class.getName());
			parser.parse(path, this);
		} catch (ServiceLocatorException e1) {
			throw new UpdaterException("Cannot parse UpdateMetadata." + e1, e1);
		}
	}
	
	/**
	 * dependencyArchives_ and servicePack_ are left as they are; dependencyArchives_ stays null
	 * until set.
	 */
	private void init(){
		addFiles = new TreeSet<String>();
		deleteFiles = new TreeSet<String>();
		updateFiles = new TreeSet<String>();
		issues_ = new TreeSet<String>();
		dependencyIds_ = new ArrayList<String>();
	}
	
	public String getApplicationVersion() {
		return applicationVersion_;
	}
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion_ = applicationVersion;
	}

	public List<UpdateMetadata> getDependencyArchives() {
		return dependencyArchives_;
	}
	public void setDependencyArchives(List<UpdateMetadata> dependencys) {
		this.dependencyArchives_ = dependencys;
	}

	public Set<String> getIssues() {
		return issues_;
	}

	public void setIssues(Set<String> issues) {
		this.issues_ = issues;
	}
	public String getId() {
		return id_;
	}
	public void setId(String id) {
		this.id_ = id;
	}
	public String getVersion() {
		return version_;
	}
	public void setVersion(String version) {
		this.version_ = version;
	}

	public String getPath() {
		return path_;
	}
	
	public void setPath(String location) {
		this.path_ = location;
	}
	public List<String> getDependencyIds() {
		return dependencyIds_;
	}
	public void setDependencyIds(List<String> dependencyIds) {
		this.dependencyIds_ = dependencyIds;
	}

	/**
	 * Expects the archive path as the first argument. If parsing fails, it prints "null".
	 */
	public static void main(String argv[]){
		UpdateMetadata m = null;
		Configurator.loadClasses(new String[] {"com.dalvavo.updater.UpdateArchiveParser", "com.dalvavo.util.ZipScanner"});
		try {
			m = new UpdateMetadata(argv[0]);
		} catch (UpdaterException e) {
			e.printStackTrace();
		}
		System.out.println(m);
	}
	
	public String toString(){
		// Requires issues_ to be non-null, so setIssues(null) makes this throw.
		return id_ + " " + Arrays.toString(issues_.toArray()) + " version = " + version_ + " " + date_;
	}
	public int getStatus() {
		return status_;
	}
	public void setStatus(int status) {
		this.status_ = status;
	}
	public String getDate() {
		return date_;
	}
	public void setDate(String date) {
		this.date_ = date;
	}
	public String getApplicationName() {
		return applicationName_;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName_ = applicationName;
	}
	public Set<String> getAddFiles() {
		return addFiles;
	}
	public void setAddFiles(Set<String> addFiles) {
		this.addFiles = addFiles;
	}
	public Set<String> getDeleteFiles() {
		return deleteFiles;
	}
	public void setDeleteFiles(Set<String> deleteFiles) {
		this.deleteFiles = deleteFiles;
	}
	public Set<String> getUpdateFiles() {
		return updateFiles;
	}
	public void setUpdateFiles(Set<String> updateFiles) {
		this.updateFiles = updateFiles;
	}
	public String getDeployerScriptRules() {
		return deployerScriptRules_;
	}
	public void setDeployerScriptRules(String deployerScriptRules) {
		this.deployerScriptRules_ = deployerScriptRules;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getName() {
		return name_;
	}
	public void setName(String name) {
		this.name_ = name;
	}
	
	public boolean isServicePack() {
		return "true".equalsIgnoreCase(servicePack_);
	}
	
	public java.sql.Timestamp getInstalledDate() {
		return installedDate_;
	}
	public void setInstalledDate(java.sql.Timestamp installedDate) {
		this.installedDate_ = installedDate;
	}
	public void setServicePack(String servicePack) {
		this.servicePack_ = servicePack;
	}



	
	
}
