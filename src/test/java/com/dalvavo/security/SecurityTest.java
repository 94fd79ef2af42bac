/*
 * Checks two parts of the security library. The configurator reads its properties file and sets up
 * a security manager that answers user and permission checks. Encryption turns text into
 * ciphertext and back, both in memory and through files.
 */
package com.dalvavo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalvavo.api.system.IConfigurator;
import com.dalvavo.security.api.ISecurityManager;
import com.dalvavo.security.config.Configurator;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.util.FileUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void libraryConfiguratorSetsUpPermissionsFromItsPropertiesFile() throws Exception {
		for (String service : new String[] { "UsersRepository", "GroupsRepository", "PermissionsRepository", "SecurityManager" }) {
			// Loading each class by name runs its static initialisers before the locator is asked
			// for any service.
			Class.forName("com.dalvavo.security." + service);
		}
		((IConfigurator) ServiceLocator.getInstance().makeAndInject(Configurator.class)).configure();
		// The manager is looked up by its interface's full class name.
		ISecurityManager security = (ISecurityManager) ServiceLocator.getInstance().make(ISecurityManager.class.getName());

		assertTrue(security.checkUser("admin", "admin"));
		assertFalse(security.checkUser("admin", "wrong"));
		assertTrue("'*' grants everything", security.checkPermission("admin", "settings"));
		assertTrue(security.checkPermission("operator", "update"));
		assertFalse(security.checkPermission("operator", "settings"));
		// A permission the configuration does not define is refused even for a user that exists.
		assertFalse("unknown permission", security.checkPermission("operator", "no_such_feature"));
		assertFalse("unknown user", security.checkPermission("intruder", "update"));
	}

	@Test
	public void encryptionRoundTrip() throws Exception {
		Encryption encryption = new Encryption();
		String text = "Users[1]=admin\nUsersPasswords[1]=secret\n";

		String encrypted = encryption.encrypt(text);
		assertNotEquals(text, encrypted);
		assertEquals(text, encryption.decrypt(encrypted));
		String otherKey = new File(folder.getRoot(), "other.key").getPath();
		encryption.saveKey(encryption.newKey(), otherKey, null);
		// A second instance pointed at another key store must leave the first instance's key
		// untouched; the next line decrypts with the first instance to check this.
		new Encryption().setKeyStore(otherKey);
		assertEquals("another instance's key store", text, encryption.decrypt(encrypted));

		String file = new File(folder.getRoot(), "db.enc").getPath();
		encryption.encryptStringToFile(text, file);
		assertEquals(text, encryption.decryptFile(file));
		assertEquals(text, encryption.decrypt(new java.io.FileInputStream(file)));
		// The encrypted file must not contain the password in plain text.
		assertFalse(FileUtil.fileToString(file).contains("secret"));
	}
}
