/*
 * Keeps an on-disk repository of update archives under one root folder, building each working
 * subfolder's path from that root. It scans the available and installed folders for metadata files
 * and returns them in ordered maps. It also accepts uploaded archives and lists the log files.
 * setRootPath must come before any path or scan call, and setOwner before addAvailableUpdate or
 * importUpdates, because the owner is handed to the validator and the importer. An upload is
 * written to disk and unprotected if needed, then found again through findAvailableUpdate and a
 * fresh folder scan before it is validated.
 */
package com.dalvavo.updater;

import com.dalvavo.BaseException;
import com.dalvavo.system.Inject;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.api.IBarProtection;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.ILocalUpdatesRepository;
import com.dalvavo.updater.api.IUpdateDeployValidator;
import com.dalvavo.updater.api.IUpdatesImporter;
import com.dalvavo.updater.data.Log;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.FileUtil;
import com.dalvavo.webframework.config.Configurator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p />
 * Title: LocalUpdatesRepository Class.
 * <p />
 * Description: Local Updates Repository Class.
 * General file system locations and functions.
 * <p />
 * 
 * @see 
 * {@link ILocalUpdatesRepository}
 */
public class LocalUpdatesRepository implements ILocalUpdatesRepository {

	/**
	 * Replaced with a new map on every getAvailableUpdates call and returned to the caller as is,
	 * so it holds the result of the latest scan rather than a long-lived cache.
	 */
	private Map<String, UpdateMetadata> availableUpdates_ = null;
	/**
	 * Replaced on every getInstalledUpdates call with the map built by getUpdates.
	 */
	private Map<String, UpdateMetadata> installedUpdates_ = null;
	/**
	 * Every path getter concatenates this value, so a call made before setRootPath yields paths
	 * beginning with "null/".
	 */
	private String rootPath_ = null;
	/**
	 * Deployment passed to the deploy validator and the updates importer; it stays null until
	 * setOwner is called.
	 */
	private IDeployment owner_;
	/**
	 * Used only for ".pbar" uploads, to unprotect the written file.
	 */
	private IBarProtection barProtection_;

	static {
		// Runs once when the class is loaded and registers this class name under the interface
		// name with the service locator.
		ServiceLocator.getInstance().register( ILocalUpdatesRepository.class.getName(),
				LocalUpdatesRepository.class.getName());
	}

	/**
	 * The constructor is marked for injection, so the service locator supplies the protection
	 * instance, as main does through makeAndInject.
	 */
	@Inject
	public LocalUpdatesRepository(IBarProtection barProtection) {
		barProtection_ = barProtection;
	}
	
	/**
	 * Check and create folder.
	 * @param path the path
	 */
	public static void checkAndCreateFolder(String path) {
		// mkdirs also creates missing parent folders; an existing path, even a plain file, is left
		// untouched.
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}


	/**
	 * Get available Updates path.
	 * @return
	 */
	@Override
	public String getAvailableUpdatesPath() {
		return getRootPath() + "/" + FOLDER_AVAILABLE_UPDATES;
	}

	/**
	 * Get Updates from specified path.
	 * @param path
	 * @param status Update status.
	 * @return Map with Update Metadata.
	 * @throws UpdaterException
	 */
	private Map<String, UpdateMetadata> getUpdates(String path, int status) throws UpdaterException {
		// Shared scan for folders whose entries all get one status: the folder is created if
		// missing, and failing to create it raises UpdaterException.
		File updatesDir = new File(path);
		if (!updatesDir.exists()) {
			if (!updatesDir.mkdirs()) {
				throw new UpdaterException("Cannot create updates folder ["
					+ path + "]");
			} else {
				updatesDir = new File(path);
			}
		}
		// These assertions are checked only when the JVM runs with assertions enabled.
		assert (updatesDir.isDirectory()) : "The path [" + path
				+ "] is not a folder.";
		assert (updatesDir.exists()) : "The folder [" + path
				+ "] doesn't exist.";
		assert (updatesDir.canRead()) : "Cannot read from folder [" + path
				+ "].";
		// Only file names ending in the metadata suffix are loaded; other files in the folder are
		// ignored.
		File[] updateArchives = updatesDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File filePath) {
				return filePath.getAbsolutePath().endsWith(UpdateMetadata.FILE_NAME_SUFFIX);
			}
		});
		LinkedHashMap<String, UpdateMetadata> result = new LinkedHashMap<String, UpdateMetadata>();
		// Entries are keyed by metadata id, so two files with the same id leave only the one
		// listed last.
		for (File file : updateArchives) {
			UpdateMetadata updateMetadata = new UpdateMetadata(file
					.getAbsolutePath());
			updateMetadata.setStatus(status);
			result.put(updateMetadata.getId(), updateMetadata);
		}
		Set<Map.Entry<String, UpdateMetadata>> updateMetaDataValues = result
				.entrySet();
		List<Map.Entry<String, UpdateMetadata>> updateMetaDataListAsc = new ArrayList<Map.Entry<String, UpdateMetadata>>(
				updateMetaDataValues);
		Collections.sort(updateMetaDataListAsc,
				new Comparator<Map.Entry<String, UpdateMetadata>>() {
					@Override
					public int compare(Map.Entry<String, UpdateMetadata> o1,
							Map.Entry<String, UpdateMetadata> o2) {
						// The arguments are reversed (o2 against o1), so the newest installed date
						// comes first.
						return o2.getValue().getInstalledDate().compareTo(o1.getValue().getInstalledDate());
					}
				});
		// A LinkedHashMap keeps insertion order, so the map is cleared and refilled from the
		// sorted list to carry the new order.
		result.clear();
		for (Map.Entry<String, UpdateMetadata> entry : updateMetaDataListAsc) {
			result.put(entry.getKey(), entry.getValue());
		}

		return result;
	}

	/**
	 * Get Available Updates.
	 * @return Map with Update Metadata.
	 * @throws UpdaterException
	 */
	@Override
	public Map<String, UpdateMetadata> getAvailableUpdates()
			throws UpdaterException {
		// Repeats the scan in getUpdates but sorts by the release date string instead of the
		// installed date, and stores the result in availableUpdates_.
		String availableUpdatesPath = getAvailableUpdatesPath();
		File availableUpdatesDir = new File(availableUpdatesPath);
		if (!availableUpdatesDir.exists()) {
			if (!availableUpdatesDir.mkdirs()) {
				throw new UpdaterException(
						"Cannot create available updates folder ["
								+ availableUpdatesPath + "]");
			} else {
				availableUpdatesDir = new File(availableUpdatesPath);
			}
		}
		assert (availableUpdatesDir.isDirectory()) : "The path ["
				+ availableUpdatesPath + "] is not a folder.";
		assert (availableUpdatesDir.exists()) : "The folder ["
				+ availableUpdatesPath + "] doesn't exist.";
		assert (availableUpdatesDir.canRead()) : "Cannot read from folder ["
				+ availableUpdatesPath + "].";
		File[] availableUpdates = availableUpdatesDir
				.listFiles(new FileFilter() {
					@Override
					public boolean accept(File path) {
						return path.getAbsolutePath().endsWith(UpdateMetadata.FILE_NAME_SUFFIX);
					}
				});
		availableUpdates_ = new LinkedHashMap<String, UpdateMetadata>();
		for (File file : availableUpdates) {
			UpdateMetadata updateMetadata = new UpdateMetadata(file
					.getAbsolutePath());
			updateMetadata.setStatus(UpdateMetadata.STATUS_AVAILABLE);
			availableUpdates_.put(updateMetadata.getId(), updateMetadata);
		}

		Set<Map.Entry<String, UpdateMetadata>> updateMetaDataValues = availableUpdates_
				.entrySet();
		List<Map.Entry<String, UpdateMetadata>> updateMetaDataListAsc = new ArrayList<Map.Entry<String, UpdateMetadata>>(
				updateMetaDataValues);
		Collections.sort(updateMetaDataListAsc,
				new Comparator<Map.Entry<String, UpdateMetadata>>() {
					@Override
					public int compare(Map.Entry<String, UpdateMetadata> o1,
							Map.Entry<String, UpdateMetadata> o2) {
						try {
							// Both dates are parsed as month/day/year and compared ascending, so
							// the oldest release comes first.
							return new SimpleDateFormat("MM/dd/yyyy").parse(o1
									.getValue().getDate())
									.compareTo(new SimpleDateFormat(
											"MM/dd/yyyy").parse(o2.getValue()
											.getDate()));
						} catch (ParseException e) {
							// Dates that cannot be parsed come after all others and keep their
							// listed order.
							SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
							// Boolean.compare(false, true) is -1, so when one entry parses and the
							// other does not, the parseable one sorts first. Two unparseable
							// entries compare as 0 and keep their scan order, since
							// Collections.sort is stable.
							return Boolean.compare(format.parse(o1.getValue().getDate(), new ParsePosition(0)) == null,
									format.parse(o2.getValue().getDate(), new ParsePosition(0)) == null);
						}
					}
				});
		// Cleared and refilled for the same insertion-order reason as in getUpdates.
		availableUpdates_.clear();
		for (Map.Entry<String, UpdateMetadata> entry : updateMetaDataListAsc) {
			availableUpdates_.put(entry.getKey(), entry.getValue());
		}

		return availableUpdates_;
	}

	/**
	 * Get Installed Updates.
	 * @return Map with Update Metadata.
	 * @throws UpdaterException
	 */
	@Override
	public Map<String, UpdateMetadata> getInstalledUpdates()
			throws UpdaterException {

		// Every call rescans the installed folder, so changes on disk show up immediately.
		installedUpdates_ = getUpdates(getInstalledUpdatesPath(), UpdateMetadata.STATUS_INSTALLED);

		return installedUpdates_;
	}

	/**
	 * Find Available Update by Id.
	 * @return Update Metadata.
	 */
	@Override
	public UpdateMetadata findAvailableUpdate(String id) {
		UpdateMetadata updArchive = null;
		try {
			// Rescans the available folder on each lookup; an id that is absent and a scan that
			// fails both return null, and the failure is only logged at info level.
			Map<String, UpdateMetadata> avaMap = getAvailableUpdates();
			updArchive = avaMap.get(id);
		} catch (UpdaterException e) {
			Logger.log("Cannot find available upadte [" + id + "]. " + BaseException.stackTrace(e),
					"updater", Logger.LEVEL_INFO);
		}

		return updArchive;
	}

	/**
	 * Find Installed Update by Id.
	 * @return Update Metadata.
	 */
	@Override
	public UpdateMetadata findInstalledUpdate(String id) {
		UpdateMetadata updArchive = null;
		try {
			// Same as findAvailableUpdate, but against a fresh scan of the installed folder.
			Map<String, UpdateMetadata> instMap = getInstalledUpdates();
			updArchive = instMap.get(id);
		} catch (UpdaterException e) {
			Logger.log("Cannot find installed upadte [" + id + "]. " + BaseException.stackTrace(e),
					"updater", Logger.LEVEL_INFO);
		}

		return updArchive;
	}

	@Override
	public String getRootPath() {
		return rootPath_;
	}

	@Override
	public void setRootPath(String applicationRootPath) {
		this.rootPath_ = applicationRootPath;
	}

	/**
	 * Create root path folders.
	 */
	@Override
	public void createRootPathFolders() {
		// The root is created first; each subfolder call could create it anyway, since mkdirs
		// builds parents. mkdirs results are not checked here.
		checkAndCreateFolder(rootPath_);

		checkAndCreateFolder(rootPath_ + "/" + FOLDER_AVAILABLE_UPDATES);
		checkAndCreateFolder(rootPath_ + "/" + FOLDER_BACKUP_UPDATES);
		checkAndCreateFolder(rootPath_ + "/" + FOLDER_INSTALLED_UPDATES);
		checkAndCreateFolder(rootPath_ + "/" + FOLDER_INSTALLING_UPDATES);
		checkAndCreateFolder(rootPath_ + "/" + FOLDER_UNINSTALLING_UPDATES);
		checkAndCreateFolder(rootPath_ + "/" + FOLDER_LOGS);
		checkAndCreateFolder(rootPath_ + "/" + FOLDER_WORK);
	}

	/**
	 * Main method.
	 * @param args root path for updates
	 */
	public static void main(String[] args) {
		// Loads the listed implementation classes through Configurator before the repository is
		// built through the service locator.
		Configurator.loadClasses(new String[] {"com.dalvavo.updater.BarProtection", "com.dalvavo.updater.UpdateArchiveParser", "com.dalvavo.util.ZipScanner"});
		try {
			LocalUpdatesRepository updateArchiveCatalog = (LocalUpdatesRepository) ServiceLocator.getInstance().makeAndInject(LocalUpdatesRepository.class);
			// Expects the root path as the first argument; with no arguments this throws
			// ArrayIndexOutOfBoundsException.
			updateArchiveCatalog.setRootPath(args[0]);
			try {
				Map<String, UpdateMetadata> availableUpdates = updateArchiveCatalog.getAvailableUpdates();
				for (UpdateMetadata availableArchive : availableUpdates.values()) {
					assert (availableArchive != null) : "Available Update Archive was null.";
					System.out.println(availableArchive);
				}

				Map<String, UpdateMetadata> installedUpdates = updateArchiveCatalog.getInstalledUpdates();
				for (UpdateMetadata installedArchive : installedUpdates.values()) {
					assert (installedArchive != null) : "Installed Update Archive was null.";
					System.out.println(installedArchive);
				}

			} catch (UpdaterException e) {
				e.printStackTrace();
			}
		} catch (ServiceLocatorException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void addAvailableUpdate(byte[] bytes, String fileName) 
		throws UpdaterException {

		String filePath = null;
		
		// Null data or a null name is rejected before anything touches the disk.
		if (bytes == null) {
			throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_ADD_UPDATE
					+ " Update archive binary data is null.");
		}
		if (fileName == null) {
			throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_ADD_UPDATE
					+ " Update archive path field is null.");
		}
		FileOutputStream fos = null;
		try {
			File output = new File(getAvailableUpdatesPath() + "/" + fileName);
			// Comparing canonical paths resolves "..", so a name such as "../x" that leaves the
			// available folder is refused. Appending the separator also refuses the folder itself
			// and any sibling folder whose name merely starts with the same text.
			String basePath = new File(getAvailableUpdatesPath()).getCanonicalPath();
			if (!output.getCanonicalPath().startsWith(basePath + File.separator)) {
				throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_ADD_UPDATE
						+ " Update archive path [" + fileName + "] is outside the available updates folder.");
			}
			// Kept so the unprotect step below works on the exact file just written.
			filePath = output.getAbsolutePath();
			fos = new FileOutputStream(output);
			fos.write(bytes);
		} catch (FileNotFoundException e) {
			throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_ADD_UPDATE + " File ["
					+ fileName + "] was not found.", e);
		} catch (IOException e) {
			throw new UpdaterException(UpdaterException.MESSAGE_CANNOT_ADD_UPDATE + e, e);
		} finally {
			// Closing in finally releases the stream whether the write succeeded or failed; a
			// close failure is only printed.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Protected ".pbar" uploads are unprotected in place after writing; any failure is wrapped
		// in UpdaterException.
		if (fileName.endsWith(".pbar")) {
			try {
				barProtection_.unprotect(filePath);
			}  catch (Exception e) {
				throw new UpdaterException(String.format("Cannot unprotect [%s] file.", fileName) +  e, e);
			}
		}
		
		// Validate 
		String updateId = FileUtil.removesSuffix(fileName);
		UpdateMetadata upd = findAvailableUpdate(updateId);
		try {
			// Requests the validator implementation registered under the key "2" and checks the
			// update against the current owner.
			IUpdateDeployValidator versionCheck = (IUpdateDeployValidator) ServiceLocator
					.getInstance().makeAndInject(IUpdateDeployValidator.class.getName(), "2");
			ValidationInfo validation = versionCheck.validate(upd, this.getOwner());
			if (!validation.isValid()) {
				// Cleanup
				File updFile = new File(upd.getPath());
				updFile.delete();
				if (fileName.endsWith(".pbar")) {
					String protectedFileName = FileUtil.changeSuffix(upd.getPath(), "pbar");
					updFile = new File(protectedFileName);
					updFile.delete();
				}
				// The validation messages are joined in array form, for example "[first, second]",
				// to make the exception text.
				throw new UpdaterException(Arrays.toString(validation.getValidationMessages().toArray()));
			}
		} catch (ServiceLocatorException e) {
			throw new UpdaterException("Cannot create version validator.", e);
		}
	}

	
	/**
	* Get Logs path.
	* @return Logs path.
	*/
	@Override
	public String getLogsPath() {
		return getRootPath() + "/" + FOLDER_LOGS;
	}

	@Override
	public String getInstallingUpdatesPath() {
		return getRootPath() + "/" + FOLDER_INSTALLING_UPDATES;
	}

	@Override
	public String getBackupPath() {
		return getRootPath() + "/" + FOLDER_BACKUP_UPDATES;
	}

	@Override
	public String getInstalledUpdatesPath() {
		return getRootPath() + "/" + FOLDER_INSTALLED_UPDATES;
	}

	@Override
	public String getUninstallingUpdatesPath() {
		return getRootPath() + "/" + FOLDER_UNINSTALLING_UPDATES;
	}
	

    /**
     * Returns the installed updates whose dependency id list contains the given id; updates with a
     * null list are skipped, and the result is empty when nothing depends on it.
     */
    @Override
    public Collection<UpdateMetadata> findInstalledDependents(String updateId) throws UpdaterException {
        Collection<UpdateMetadata> result = new ArrayList<UpdateMetadata>();
        Collection<UpdateMetadata> installed = getInstalledUpdates().values();
        for(UpdateMetadata update: installed) {
            if (update.getDependencyIds() != null) {
                if (update.getDependencyIds().contains(updateId)) {
                    result.add(update);
                }
            }
        }
        return result;
    }
    
	@Override
	public void importUpdates(URL remoteRepositoryUrl) throws UpdaterException {
		
		// The prefix test lets both "http" and "https" through; any other protocol ends in the
		// exception below.
		String protocol = remoteRepositoryUrl.getProtocol().toLowerCase();
		if (protocol != null && protocol.startsWith("http")) {
			try {
				// The importer is created on each call through the service locator and receives
				// the current owner.
				IUpdatesImporter importer = (IUpdatesImporter) ServiceLocator
					.getInstance().makeAndInject(IUpdatesImporter.class.getName());
				importer.importUpdates(remoteRepositoryUrl, getOwner());
			} catch (ServiceLocatorException e) {
				throw new UpdaterException(
					"Error obtaining service instance for "
					+ "IUpdatesImporter. " + e.toString(), e);
			}
		} else {
			throw new UpdaterException("URL must use 'http' or 'https' protocol");
		}
		
	}
	
    /**
     * @return the owner
     */
    @Override
    public IDeployment getOwner() {
        return owner_;
    }

    /**
     * @param owner
     *            the owner to set
     */
    @Override
    public void setOwner(IDeployment owner) {
        owner_ = owner;
    }
	/**
	 * Gets the logs in the logs folder, optionally only those of one update.
	 * 
	 * @return the logs, sorted
	 */
	@Override
	public Log[] logs(final UpdateMetadata update) {
		File logsFolder = new File(getLogsPath());
		// ".lck" files are always excluded. With an update given, only names starting with its id
		// are kept.
		File[] logFiles = logsFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File filePath) {
				if (update != null) {
					return filePath.getName().startsWith(update.getId()) &&
						!filePath.getPath().endsWith(".lck");
				} else {
					return !filePath.getPath().endsWith(".lck");
				}
			}
		});
		List<Log> result = new ArrayList<Log>();
		// listFiles returns null when the logs folder does not exist or cannot be read, which is
		// treated as having no logs.
		if (logFiles == null) { // no logs folder yet
			logFiles = new File[0];
		}

		for (File file : logFiles) {
			Log log = new Log();
			log.setFilePath(file.getAbsolutePath());
			log.setFileName(file.getName());
			// The file's modification time is the default creation time; it is replaced below when
			// the name carries a parsable timestamp.
			log.setCreated(new Timestamp(file.lastModified()));

			String typeRegex = "\\.(un)?deploy\\.";
			String timeZoneRegex = "-[A-Za-z]{3}"; // for a 3 letters time zone
													// abreviation
			String timeRegex = "_([0-1]\\d|2[0-3])-[0-5]\\d-\\d{2}";
			String dayRegex = "-([0-2]\\d|3[0-1])";
			String monthRegex = "-(0\\d|1[0-2])";
			String yearRegex = "_20\\d{2}";
			// Matches a stamp of the form _YYYY-MM-DD_HH-MM-SS-ZZZ inside the file name, where the
			// last part is three letters. The ranges limit months to 00–12, days to 00–31 and
			// hours to 00–23.
			Pattern pat = Pattern.compile(yearRegex + monthRegex + dayRegex
					+ timeRegex + timeZoneRegex);
			Matcher mat = pat.matcher(file.getName());

			if (mat.find()) {
				String dateStr = mat.group();
				// The format mirrors the pattern, with "z" reading the three-letter zone; if
				// parsing fails, the trace is printed and the modification time stays.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"_yyyy-MM-dd_HH-mm-ss-z");
				try {
					Timestamp created = new Timestamp(sdf.parse(dateStr).getTime());
					log.setCreated(created);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Splitting on the stamp followed by ".deploy." or ".undeploy." leaves the text
				// before the stamp as the update id. For example,
				// "abc_YYYY-MM-DD_HH-MM-SS-ZZZ.deploy.log" gives "abc".
				log.setUpdateId(file.getName().split(pat.pattern() + typeRegex)[0]);
			}
			result.add(log);
		}
		// Logs are ordered by Log's own natural ordering before being returned as an array.
		Collections.sort(result);
		return result.toArray(new Log[0]);
	}

}
