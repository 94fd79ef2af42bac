/*
 * Serializes a DOM Document to indented XML bytes, using two-space steps, through the Xerces
 * XMLSerializer. It can also wrap those bytes in an in-memory input stream, so the whole document
 * is held in memory.
 */
package com.dalvavo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class XmlUtil {
	public static byte[] DOM2ByteArray(Document dom) throws IOException {
        OutputFormat format = new OutputFormat(dom);
        format.setIndenting(true);
        format.setIndent(2);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLSerializer serializer = new XMLSerializer(bos, format);
        serializer.serialize(dom);
        bos.flush();
        // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
        // returns the written bytes.
        bos.close();  
        return bos.toByteArray();
	}
	
	public static InputStream DOM2InputStream(Document dom) throws IOException {
		return new ByteArrayInputStream(DOM2ByteArray(dom));
	}
}
