package com.dalvavo.updater.api;

import com.dalvavo.security.User;
import com.dalvavo.updater.Messages;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.updater.data.Log;
import com.dalvavo.updater.data.UpdateMetadata;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * Entry point for updater operations. Deployments are identified by their path. Install, readme
 * and uninstall calls act on the connected deployment, so connect to one before calling them.
 */
public interface IUpdatesManager
{
    /**
     * Every MESSAGE_ constant is read from the message bundle once, when this interface is
     * initialised, and stays fixed after that. Renaming a key here needs the same change in the
     * bundle.
     */
    static final String MESSAGE_NOT_CONNECTED = Messages.getString("UpdatesManager.0");

    /**
     * Title and general labels.
     */
    static final String MESSAGE_TITLE = Messages.getString("UpdatesManager.title");

    static final String MESSAGE_LOGOUT = Messages.getString("UpdatesManager.logout");
    static final String MESSAGE_HELP = Messages.getString("UpdatesManager.help");

    /**
     * Labels for the updates screens and for the actions on an update.
     */
    static final String MESSAGE_UPDATES = Messages.getString("UpdatesManager.updates");
    static final String MESSAGE_UPDATES_DEPLOYMENT_SELECTOR = Messages.getString("UpdatesManager.deployments_selector");
    static final String MESSAGE_AVAILABLE_UPDATES = Messages.getString("UpdatesManager.available_updates");
    static final String MESSAGE_INSTALLED_UPDATES = Messages.getString("UpdatesManager.installed_updates");
    static final String MESSAGE_ADD_NEW_UPDATE = Messages.getString("UpdatesManager.add_new_update");
    static final String MESSAGE_IMPORT_UPDATE = Messages.getString("UpdatesManager.import_update");
    static final String MESSAGE_INSTALL_UPDATE = Messages.getString("UpdatesManager.install_update");
    static final String MESSAGE_README_UPDATE = Messages.getString("UpdatesManager.readMe_update");
    static final String MESSAGE_UNINSTALL_UPDATE = Messages.getString("UpdatesManager.uninstall_update");

    /**
     * Labels for update fields. The bundle keys say archive rather than update.
     */
    static final String MESSAGE_UPDATE_ID = Messages.getString("UpdatesManager.archive_id");
    static final String MESSAGE_UPDATE_NAME = Messages.getString("UpdatesManager.archive_name");
    static final String MESSAGE_UPDATE_ISSUE = Messages.getString("UpdatesManager.archive_issue");
    static final String MESSAGE_UPDATE_DATE = Messages.getString("UpdatesManager.archive_date");
    static final String MESSAGE_UPDATE_INSTALLED_DATE = Messages.getString("UpdatesManager.archive_installed_date");

    /**
     * Section labels for deployments, settings and logs.
     */
    static final String MESSAGE_DEPLOYMENTS = Messages.getString("UpdatesManager.deployments");
    static final String MESSAGE_SETTINGS = Messages.getString("UpdatesManager.settings");
    static final String MESSAGE_LOGS = Messages.getString("UpdatesManager.logs");

    /**
     * Labels for the log listing and the log download.
     */
    static final String MESSAGE_LOGS_CAPTION = Messages.getString("UpdatesManager.logs_caption");
    static final String MESSAGE_LOG_FILE = Messages.getString("UpdatesManager.log_file");
    static final String MESSAGE_LOG_PATH = Messages.getString("UpdatesManager.log_path");
    static final String MESSAGE_LOG_UPDATE_ID = Messages.getString("UpdatesManager.log_update_id");
    static final String MESSAGE_LOG_CREATED_DATE = Messages.getString("UpdatesManager.log_created_date");
    static final String MESSAGE_DOWNLOAD_LOG = Messages.getString("UpdatesManager.download_log");

    /**
     * Labels for deployment fields; they match the arguments of addDeployment.
     */
    static final String MESSAGE_DEPLOYMENTS_TABLE_CAPTION = Messages.getString("UpdatesManager.deployments_table_caption");
    static final String MESSAGE_DEPLOYMENT_PATH = Messages.getString("UpdatesManager.deployment_path");
    static final String MESSAGE_DEPLOYMENT_APPLICATION = Messages.getString("UpdatesManager.deployment_application");
    static final String MESSAGE_DEPLOYMENT_APPLICATION_VERSION = Messages.getString("UpdatesManager.deployment_application_version");
    static final String MESSAGE_DEPLOYMENT_ALIAS = Messages.getString("UpdatesManager.deployment_alias");

    /**
     * Actions on deployments.
     */
    static final String MESSAGE_ADD_NEW_DEPLOYMENT = Messages.getString("UpdatesManager.add_new_deployment");
    static final String MESSAGE_DELETE_DEPLOYMENT = Messages.getString("UpdatesManager.delete_deployment");
    static final String MESSAGE_SAVE_DEPLOYMENT = Messages.getString("UpdatesManager.save_deployment");
    static final String MESSAGE_EDIT_DEPLOYMENT = Messages.getString("UpdatesManager.edit_deployment");

    /**
     * Settings labels. The two password labels go with ISystemSettings.changePassword.
     */
    static final String MESSAGE_SETTINGS_CONFIG_PATH = Messages.getString("UpdatesManager.settings_config_path");
    static final String MESSAGE_SETTINGS_ONLINE_UPDATES_URL = Messages.getString("UpdatesManager.settings_online_updates_url");
    static final String MESSAGE_SETTINGS_PROXY_SERVER = Messages.getString("UpdatesManager.settings_proxy_server");
    static final String MESSAGE_SETTINGS_PROXY_PORT = Messages.getString("UpdatesManager.settings_proxy_port");
    static final String MESSAGE_SETTINGS_OLD_ADMIN_PASSWORD = Messages.getString("UpdatesManager.settings_old_admin_password");
    static final String MESSAGE_SETTINGS_NEW_ADMIN_PASSWORD = Messages.getString("UpdatesManager.settings_new_admin_password");

    static final String MESSAGE_SETTINGS_SAVE = Messages.getString("UpdatesManager.save_settings");
    static final String MESSAGE_SETTINGS_EDIT = Messages.getString("UpdatesManager.edit_settings");

    /**
     * The deployment that install, readme and uninstall calls act on, chosen by
     * connectToDeployment.
     */
    IDeployment getConnectedDeployment();

    /**
     * Path of that deployment, the same key that removeDeployment and connectToDeployment accept.
     */
    String getConnectedDeploymentPath();

    /**
     * Get a list of all registered deployments
     */
    IDeployment[] listDeployments();

    /**
     * Get a list of all deployments paths
     */
    String[] listDeploymentsPaths();

    /**
     * Get a list of all available updates
     */
    UpdateMetadata[] listAvailableUpdates();

    /**
     * Get a list of all installed updates in current deployment
     */
    UpdateMetadata[] listInstalledUpdates();

    /**
     * Get a list of log entries for a given deployment
     */
    Log[] listLogs(IDeployment deployment) throws UpdaterException;

    /**
     * Add a new incoming update in the updates repository.
     */
    void addAvailableUpdate(byte[] archive, String fileName) throws UpdaterException;

    /**
     * Register a deployment in deployment repository.
     *
     * @param alias arbitrary nickname for deployment
     * @param path           physical path of deployment
     * @param applicationName application that is deployed in this
     * @param applicationVersion version of application deployed in this
     */
    void addDeployment(String alias, String path, String applicationName,
            String applicationVersion) throws UpdaterException;

    /**
     * Remove from deployments repository a given deployment.
     */
    void removeDeployment(String path) throws UpdaterException;

    /**
     * Connect to an existing deployment such that next time an update
     * operations are made the app will connect first to given deployment.
     */
    void connectToDeployment(String path) throws UpdaterException;

    /**
     * Connect to the registered deployment of the given application name and version.
     */
    void connectToDeployment(String applicationName, String applicationVersion) throws UpdaterException;

    /**
     * Install an update in current deployment
     */
    void installUpdate(UpdateMetadata target, IUpdateDeployerEventListener eventListener) throws UpdaterException;

    /**
     * Install an update in current deployment
     */
    void installUpdate(String updateId, IUpdateDeployerEventListener eventListener) throws UpdaterException;

    /**
     * Copy the readMe file of the given update to the current deployment.
     */
    void copyReadMeFile(String updateId, IUpdateDeployerEventListener eventListener) throws UpdaterException;

    /**
     * Remove an update from current deployment.
     */
    void uninstallUpdate(String updateId) throws UpdaterException;

    /**
     * Import all updates available at a given URL.
     */
    void importUpdates(URL url) throws UpdaterException;

    /**
     * Specify the user who initiates updater command.
     */
    void setUser(User value);

    /**
     * Get a RSS feed of the available updates, linked under the given base URL.
     */
    Document rssFeed(String baseUrl) throws UpdaterException;

    /**
     * It returns void, so the only way it can report a refused check is by throwing
     * UpdaterException.
     */
    void checkAccess(String featureName) throws UpdaterException;

    ISystemSettings getSystemSettings();
}
