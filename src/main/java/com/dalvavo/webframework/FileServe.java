/*
 * Streams an InputStream to an HTTP response as a download or as inline content, after setting the
 * Content-Disposition and content-type headers.
 */
package com.dalvavo.webframework;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

public class FileServe {
	public static final String CONTENT_MODE_ATTACHMENT = "attachment";
	public static final String CONTENT_MODE_INLINE = "inline";
	
	public void writeFile(HttpServletResponse res, InputStream source, String fileName, String mime, String contentMode) throws IOException
	{
		res.setHeader("Content-Disposition", contentMode+"; filename="+fileName+";");
		
		// A null or empty MIME type falls back to application/octet-stream.
		if (mime != null && mime.length() > 0)
			res.setContentType(mime);
		else
			res.setContentType("application/octet-stream");
		
		
		int tot = 0;
		BufferedOutputStream out = new BufferedOutputStream(res.getOutputStream());
		
		int chunkSize = 2048; // 2Kb chunks
		byte[] buf = new byte[chunkSize];
		int n;
		// Copies 2048 bytes at a time until read returns -1, keeping a running byte count in tot.
		while ((n = source.read(buf)) !=-1)
		{
			out.write(buf, 0, n); tot += n;
		}
		res.setContentLength(tot);
		out.flush();
		// Closing the buffered stream also closes the response output stream, which commits the
		// response.
		out.close();		
	}
}
