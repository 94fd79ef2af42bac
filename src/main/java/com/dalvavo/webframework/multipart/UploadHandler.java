/*
 * Parses a multipart request with Commons FileUpload and sorts each part into one of the two
 * collections the handler keeps: form fields become UTF-8 text keyed by field name, and file parts
 * become name-and-bytes records. processDocStream must run before the getters, which return the
 * handler's own collections, and a second call adds to what the first one gathered.
 */
package com.dalvavo.webframework.multipart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Reads a multipart/form-data request into its plain fields and its uploaded files.
 */
public class UploadHandler {

	private Map<String, String> requestParams_ = new HashMap<String, String>();
	private Collection<UploadFileInfo> files_ = new ArrayList<UploadFileInfo>();

	public void processDocStream(HttpServletRequest request) throws Exception {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		for (FileItem item : upload.parseRequest(request)) {
			if (item.isFormField()) {
				// A field sent twice keeps only its last value, because put replaces the earlier
				// entry.
				requestParams_.put(item.getFieldName(), item.getString("UTF-8"));
			} else if (item.getName() != null && item.getName().length() > 0) {
				// Parts with a null or empty file name, as a file input left blank sends, are
				// skipped; the whole contents of the rest are held in memory.
				files_.add(new UploadFileInfo(item.getName(), item.get()));
			}
		}
	}

	public Map<String, String> getRequestParams() {
		return requestParams_;
	}

	public Collection<UploadFileInfo> getFiles() {
		return files_;
	}
}
