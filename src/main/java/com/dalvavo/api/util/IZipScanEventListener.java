/*
 * Callbacks for each file, each folder and the end of a scan; only the file callback may throw.
 */
package com.dalvavo.api.util;

import java.util.EventListener;

public interface IZipScanEventListener extends EventListener {

	void onNewFile(ZipScanEvent ze) throws Exception;

	void onNewFolder(ZipScanEvent ze);

	void onScanCompleted(ZipScanEvent ze);

}
