/*
 * Declares scanning a zip archive given as a file name, an input stream or a byte array, with
 * listeners that can be added and removed; getInputStream exposes a ZipInputStream.
 */
package com.dalvavo.api.util;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * methods to facilitate scanning a zip archive.
 */
public interface IZipScanner {

	void scan(String zipFilename) throws Exception;

	void scan(InputStream is) throws Exception;

	void scan(byte[] zipByteArray) throws Exception;

	ZipInputStream getInputStream();

	void addEventListener(IZipScanEventListener listener);

	void removeEventListener(IZipScanEventListener listener);

	void scanZipAndExtractReadME(String pathToZip) throws Throwable;

}
