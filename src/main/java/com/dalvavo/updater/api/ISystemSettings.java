/*
 * Declares the application settings: file and folder name constants, plus getters and setters for
 * the online repository address, data root, proxy server and port, and protect-on-upload. It also
 * declares a password change and save, both able to throw BaseException. getDataRootResource
 * returns a File for a relative path.
 */
package com.dalvavo.updater.api;

import com.dalvavo.BaseException;
import com.dalvavo.updater.Messages;
import com.dalvavo.updater.UpdaterException;

import java.io.File;

public interface ISystemSettings
{
    String NAMESPACE = "com.dalvavo.updater";
    String SYSTEM_PROPERTIES_FILE = "settings.properties";
    String LOGGER_PROPERTIES_FILE = "loggerconfig.properties";
    String SETTINGS_FOLDER = "config";
    String SCRIPTS_FOLDER = "script";
    String LOGS_FOLDER = "log";
    /**
     * Resolves to "config/settings.properties".
     */
    String SETTINGS_FILE_PATH = SETTINGS_FOLDER + "/" + SYSTEM_PROPERTIES_FILE;
    String ONLINE_REPOSITORY_ADDRESS = "online_repository";
    String DATA_ROOT = "data_root";
    String PROTECT_ON_UPLOAD = "protect_on_upload";
    String PROXY_SERVER = "proxy_server";
    String PROXY_PORT = "proxy_port";

    String SYSTEM_LOGGER = "system";
    String UPDATER_LOGGER = "updater";

    /**
     * Read once from the message bundle when the interface is first initialized, not on each use.
     */
    String TIMESTAMP_FORMAT = Messages.getString("UpdatesManager.timestamp_forrmat");

    String getOnlineRepositoryAddress();
    void setOnlineRepositoryAddress(String value) throws UpdaterException;

    String getDataRoot();
    void setDataRoot(String value) throws UpdaterException;

    String getProxyServer();
    void setProxyServer(String value);
    String getProxyPort();
    void setProxyPort(String value);

    void changePassword(String userId, String oldPassword, String newPassword) throws BaseException;

    void save() throws BaseException;

    File getDataRootResource(String relativePath);

    String getProtectOnUpload();
    void setProtectOnUpload(String value);
}
