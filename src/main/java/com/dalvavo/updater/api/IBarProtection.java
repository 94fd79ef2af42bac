package com.dalvavo.updater.api;

/**
 * Provide capabilities to protect/unprotect publisher files
 * prior to upload in updates portal.
 */
public interface IBarProtection
{
    /**
     * Protect a plain text.
     */
    String protect(String plainText) throws Exception;

    /**
     * Unprotect a protected text.
     *
     * @throws Exception when the cipher text cannot be unprotected
     */
    String unprotect(String cipherText) throws Exception;
}
