/*
 * Stand-in for the commercial ipworkszip component, which cannot be had: the members that
 * BarProtection and ServicePackDeployer call, handing the work to zip4j.
 */
package ipworkszip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Writes and extracts zip archives, password protected when a password is set.
 */
public class Zip {

	private String archiveFile_;
	private String password_;
	private String extractToPath_;
	private String excludedFiles_;
	private List<File> includedFiles_ = new ArrayList<File>();

	public void setArchiveFile(String archiveFile) {
		archiveFile_ = archiveFile;
	}

	public void setPassword(String password) {
		password_ = password;
	}

	public void setExtractToPath(String extractToPath) {
		extractToPath_ = extractToPath;
	}

	/**
	 * @param excludedFiles
	 *            patterns separated by '|', such as "*.txt | updates/"; one ending in '/' excludes
	 *            the entries under that folder
	 */
	public void setExcludedFiles(String excludedFiles) {
		excludedFiles_ = excludedFiles;
	}

	/**
	 * @param files
	 *            paths separated by '|'; each is stored under its file name
	 */
	public void includeFiles(String files) {
		for (String file : files.split("\\|")) {
			includedFiles_.add(new File(file.trim()));
		}
	}

	/**
	 * Writes a new archive holding the included files.
	 */
	public void compress() throws IPWorksZipException {
		try {
			new File(archiveFile_).delete();
			ZipParameters parameters = new ZipParameters();
			if (password_ != null && password_.length() > 0) {
				parameters.setEncryptFiles(true);
				parameters.setEncryptionMethod(EncryptionMethod.AES);
			}
			archive().addFiles(includedFiles_, parameters);
		} catch (Exception e) {
			throw new IPWorksZipException("Cannot compress [" + archiveFile_ + "]. " + e, e);
		}
	}

	/**
	 * Extracts into the extract path the entries matching the name, an entry name or a pattern
	 * such as "*.bar", less the excluded ones.
	 */
	public void extract(String name) throws IPWorksZipException {
		try {
			ZipFile zip = archive();
			for (FileHeader header : zip.getFileHeaders()) {
				String entry = header.getFileName();
				if (!header.isDirectory() && matches(name, entry) && !excluded(entry)) {
					zip.extractFile(header, extractToPath_);
				}
			}
		} catch (Exception e) {
			throw new IPWorksZipException("Cannot extract [" + name + "] from [" + archiveFile_ + "]. " + e, e);
		}
	}

	public int getFileCount() throws IPWorksZipException {
		return headers().size();
	}

	public String getFileCompressedName(int index) throws IPWorksZipException {
		return headers().get(index).getFileName();
	}

	public void reset() {
		archiveFile_ = null;
		password_ = null;
		extractToPath_ = null;
		excludedFiles_ = null;
		includedFiles_ = new ArrayList<File>();
	}

	private ZipFile archive() {
		char[] password = password_ == null ? null : password_.toCharArray();
		return new ZipFile(archiveFile_, password);
	}

	private List<FileHeader> headers() throws IPWorksZipException {
		try {
			return archive().getFileHeaders();
		} catch (Exception e) {
			throw new IPWorksZipException("Cannot read [" + archiveFile_ + "]. " + e, e);
		}
	}

	private boolean excluded(String entry) {
		if (excludedFiles_ == null) {
			return false;
		}
		for (String pattern : excludedFiles_.split("\\|")) {
			pattern = pattern.trim();
			if (pattern.endsWith("/") ? entry.startsWith(pattern) : matches(pattern, entry)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(String pattern, String entry) {
		String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
		return Pattern.matches(regex, entry);
	}
}
