package com.dalvavo.updater.api;

/**
 * Provide capabilities to protect/unprotect publisher files
 * prior to upload in updates portal.
 */
public interface IBarProtection
{
    /**
     * Protect a .bar file.
     *
     * @return the path of the protected .pbar file
     */
    String protect(String barFilePath) throws Exception;

    /**
     * Unprotect a .pbar file.
     *
     * @return the path of the unprotected .bar file
     * @throws Exception when the file cannot be unprotected
     */
    String unprotect(String pbarFilePath) throws Exception;
}
