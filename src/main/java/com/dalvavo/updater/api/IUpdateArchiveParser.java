/*
 * Declares parsing of an update archive from a file path, a stream or a byte array; each overload
 * takes an UpdateMetadata and returns one.
 */
package com.dalvavo.updater.api;

import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.data.UpdateMetadata;

import java.io.InputStream;

public interface IUpdateArchiveParser
{
    UpdateMetadata parse(String path, UpdateMetadata updateMetadata) throws UpdaterException;
    UpdateMetadata parse(InputStream inputStream, UpdateMetadata updateMetadata) throws UpdaterException;
    
    UpdateMetadata parse(byte[] archive, UpdateMetadata updateMetadata) throws UpdaterException;

}
