package com.dalvavo.security;

import com.dalvavo.security.api.IEncryption;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a string and also allows you to save it to a file.
 */
public class Encryption implements IEncryption {

	private Cipher cipher_;
	private SecretKeySpec skeySpec_;
	
	private String keyStore_ = "itirucu.bahia"; // This resource file contains the key to encrypting files.
			
	static {
		ServiceLocator.getInstance().register(IEncryption.class.getName(), Encryption.class.getName()); 
	}

	public Encryption() {
		try {
			init();
		}
		catch (Exception e) {
			throw new SecurityException("Error reading key.", e);
		}
	}
	
	private void init() throws Exception  {
		InputStream is = getClass().getResourceAsStream(keyStore_);
		byte[] raw = new byte[16];
		if (is != null) {
			try {
				is.read(raw);
			}
			finally {
				is.close();
			}
		}
		else {
			File keyFile = new File(keyStore_);
	        try {
	    	    is = new FileInputStream(keyFile);
	    		is.read(raw);
	        }
	        finally {
	        	if (is != null) {
	        		is.close();
	        	}
	        }
		}
    	
        skeySpec_ = new SecretKeySpec(raw, "AES");
        cipher_ = Cipher.getInstance("AES");
	}
	
	
	/**
	 * Decrypts specified input stream.
	 * @param is the input stream to decrypt.
	 * @return a string containing the contents of the decrypted text.
	 * @throws Exception thrown if an error occurs during decryption.
	 */
	@Override
	public synchronized String decrypt(InputStream is) throws Exception {
		cipher_.init(Cipher.DECRYPT_MODE, skeySpec_);
		byte[] output = cipher_.doFinal(Base64.getMimeDecoder().decode(is.readAllBytes()));
		return new String(output);
	}

	/**
	 * Decrypt specified string.
	 * @param text the string to decrypt.
	 * @return the decrypted version of the specified string.
	 * @throws Exception thrown if an error occurs during decryption.
	 */
	@Override
	public synchronized String decrypt(String text) throws Exception {
		cipher_.init(Cipher.DECRYPT_MODE, skeySpec_);
		byte[] output = cipher_.doFinal(Base64.getMimeDecoder().decode(text));
		return new String(output);
	}

	/**
	 * Decrypts specified text file.
	 * @param path the full path to the source file.
	 * @return the decrypted text.
	 * @throws Exception thrown if the file cannot be read or decrypted.
	 */
	@Override
	public String decryptFile(String path) throws Exception {
		String s = FileUtil.fileToString(path);
		return decrypt(s);
	}

	/**
	 * Encrypts specified string.
	 * @param text the text to encrypt.
	 * @return the encrypted text.
	 * @throws Exception thrown if an error occurs during encryption.
	 */
	@Override
	public synchronized String encrypt(String text) throws Exception {
		byte[] input = text.getBytes();
		cipher_.init(Cipher.ENCRYPT_MODE, skeySpec_);
		return Base64.getMimeEncoder().encodeToString(cipher_.doFinal(input));
	}

	/**
	 * Encrypt contents of a file.
	 * @param src the full path to the text file that has to be encrypted.
	 * @param dst the full path where the encrypted text has to be stored.
	 * @throws Exception thrown if the file cannot be read, encrypted or written.
	 */
	@Override
	public void encryptFile(String src, String dst) throws Exception {
		String s = FileUtil.fileToString(src);
		s = encrypt(s);
		FileUtil.stringToFile(s, dst);
	}

	@Override
	public void encryptStringToFile(String src, String dst) throws Exception {
		String s = encrypt(src);
		FileUtil.stringToFile(s, dst);
	}

	/**
	 * Generates a new AES key.
	 * @return the byte array containing the generated key.
	 * @throws NoSuchAlgorithmException Thrown if the 'AES' algorithm
	 * is not found in the system.
	 */
	@Override
	public byte[] newKey() throws NoSuchAlgorithmException {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		kgen.init(128);
		SecretKey key = kgen.generateKey();
		return key.getEncoded();
	}

	/**
	 * Saves the specified key to file.
	 * @param key the AES key.
	 * @param keyStore the path of the file the key is written to.
	 * @param password not used.
	 * @throws IOException Thrown if there is an error writing to the destination key store.
	 */
	@Override
	public void saveKey(byte[] key, String keyStore, String password) throws IOException {
		File keyFile = new File(keyStore);
		OutputStream os = null;
		try {
			os = new FileOutputStream(keyFile);
			os.write(key);
		}
		finally {
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}

	@Override
	public synchronized void setKeyStore(String keyStore) throws Exception {
		keyStore_ = keyStore;
		init();
	}
	
	public static void main(String[] args) {
		Encryption e = new Encryption();
		String text = "Mozart has 3 children.";

		try {
			e.encryptFile("J:/code/workspace/ws_v8_trunk/com.dalvavo.security/src/com/dalvavo/security/config/Configurator.properties", 
					"J:/code/workspace/ws_v8_trunk/.metadata/.plugins/org.eclipse.wst.server.core/tmp1/webapps/com.dalvavo.updater.webapp/WEB-INF/lib/UpdaterSecurityConfigurator.bsiconfig");

			System.out.println(e.decryptFile("J:/code/workspace/ws_v8_trunk/com.dalvavo.security/src/com/dalvavo/security/config/Configurator.bsiconfig"));
			System.out.println(e.decryptFile("J:/code/workspace/ws_v8_trunk/.metadata/.plugins/org.eclipse.wst.server.core/tmp1/webapps/com.dalvavo.updater.webapp/WEB-INF/lib/UpdaterSecurityConfigurator.bsiconfig"));

			text = e.encrypt(text);
			System.out.println("Encrypted: " + text);
			text = e.decrypt(text);
			System.out.println("Decrypted: " + text);
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
