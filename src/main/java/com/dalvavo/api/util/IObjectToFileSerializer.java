/*
 * Declares saving any object to a file path and reading it back.
 */
package com.dalvavo.api.util;

import java.io.IOException;

public interface IObjectToFileSerializer {

	void save(Object object, String path) throws IOException;

	Object read(String path) throws IOException, ClassNotFoundException;

}
