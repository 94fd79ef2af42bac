package com.dalvavo.webframework.multipart;

/**
 * A file uploaded in a multipart request: the name the client sent and its contents.
 */
public class UploadFileInfo {

	private String fileName_;
	private byte[] fileContents_;

	public UploadFileInfo(String fileName, byte[] fileContents) {
		fileName_ = fileName;
		fileContents_ = fileContents;
	}

	public String getFileName() {
		return fileName_;
	}

	public byte[] getFileContents() {
		return fileContents_;
	}
}
