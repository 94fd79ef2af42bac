/*
 * Holds the details of one update's log file: its name, path, update id and creation time.
 */
package com.dalvavo.updater.data;

public class Log implements Comparable<Log>{
	
	private String fileName_;
	private String updateId_;
	private java.sql.Timestamp created_;
	private String filePath_;
	
	public java.sql.Timestamp getCreated() {
		return created_;
	}
	public void setCreated(java.sql.Timestamp created) {
		this.created_ = created;
	}
	
	public String getFileName() {
		return fileName_;
	}
	public void setFileName(String fileName) {
		this.fileName_ = fileName;
	}
	public String getFilePath() {
		return filePath_;
	}
	public void setFilePath(String filePath) {
		this.filePath_ = filePath;
	}
	public String getUpdateId() {
		return updateId_;
	}
	public void setUpdateId(String updateId) {
		this.updateId_ = updateId;
	}
	
	/**
	 * Compares the other log's timestamp to this one, which reverses the order so that sorting
	 * puts the newest first; both timestamps must be non-null.
	 */
	public int compareTo(Log log){
		return log.getCreated().compareTo(getCreated());
	}
	
	
}
