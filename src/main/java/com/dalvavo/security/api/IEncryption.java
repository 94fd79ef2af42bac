package com.dalvavo.security.api;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * Contract for encrypting and decrypting text and files with the key from the file given to
 * setKeyStore.
 */
public interface IEncryption {
	/**
	 * encrypt Encrypt text
	 * 
	 * @param clearText
	 *            String to encrypt
	 * @return encrypted String
	 */
	String encrypt(String clearText) throws Exception;

	/**
	 * decrypt Decrypt text
	 * 
	 * @param cryptedText
	 *            encrypted String to decrypt
	 * @return decrypted String
	 */
	String decrypt(String cryptedText) throws Exception;

	/**
	 * Stream form of decrypt. The encrypted text is read from the stream, and the decrypted text
	 * is returned as with the String form.
	 */
	String decrypt(InputStream is) throws Exception;

	/**
	 * encryptFile Encrypt a file
	 * 
	 * @param originalFileName
	 *            original file name
	 * @param cryptedFileName
	 *            encrypted file name
	 */
	void encryptFile(String originalFileName, String cryptedFileName)
			throws Exception;

	/**
	 * encryptStringToFile Encrypt text to a file
	 * 
	 * @param clearText
	 *            String to encrypt
	 * @param cryptedFileName
	 *            encrypted file name
	 */
	void encryptStringToFile(String clearText, String cryptedFileName)
			throws Exception;

	/**
	 * decryptFile Decrypt a file
	 * 
	 * @param cryptedFileName
	 *            encrypted file name
	 * @return decrypted String
	 */
	String decryptFile(String cryptedFileName) throws Exception;

	/**
	 * setKeyStore Set the file with the key used to encrypt and decrypt
	 * 
	 * @param keyStoreFileName
	 *            name of the keystore file
	 */
	void setKeyStore(String keyStoreFileName) throws Exception;

	/**
	 * Generates new key bytes. It fails when the platform lacks the key algorithm.
	 */
	byte[] newKey() throws NoSuchAlgorithmException;

	/**
	 * Stores the key bytes under the given alias in the named file. Write failures surface as
	 * IOException.
	 */
	void saveKey(byte[] key, String filename, String alias) throws IOException;
}
