/*
 * Fetches the list of update IDs a remote Updater console offers for the target deployment's
 * application name and version. It then downloads each ID that is neither available nor installed
 * locally into the deployment's available-updates folder. importUpdates stores the remote URL and
 * target deployment in fields that downloadFile reads, so downloadFile needs importUpdates to have
 * run first. Every request goes through the HTTP proxy built in the constructor when one is
 * configured, and goes direct otherwise.
 */
package com.dalvavo.updater;

import com.dalvavo.system.Inject;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.api.IBarProtection;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.ISystemSettings;
import com.dalvavo.updater.api.IUpdatesImporter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Default implementation of the
 * {@link com.dalvavo.updater.api.IUpdatesImporter} interface that queries
 * a remote Updater console for the available updates and downloads them from
 * the remote repository to the installation's available repo.
 * <p>
 * This class requires a Target repository and a Remote repository that contains
 * the Updates that need to be imported.
 * </p>
 * 
 */
public class UpdatesImporter implements IUpdatesImporter {
    static {
        // Registers this class as the IUpdatesImporter implementation when the class loads, so the
        // service locator can construct it by interface name.
        ServiceLocator.getInstance().register(IUpdatesImporter.class.getName(), UpdatesImporter.class.getName());
    }

    private URL remoteRepositoryUrl_;
    private IDeployment targetDeployment_;
    private ISystemSettings settings_;
    private IBarProtection barProtection_;
    /**
     * Stays null unless proxy server and port are both non-empty and the port is valid; when it is
     * set, every connection uses this HTTP proxy.
     */
    Proxy proxy_ = null;

    @Inject
    public UpdatesImporter(ISystemSettings settings, IBarProtection barProtection) {
        settings_ = settings;
        if (settings_.getProxyServer() != null && settings_.getProxyServer().length() > 0 &&
                settings_.getProxyPort() != null && settings_.getProxyPort().length() > 0) {
            int port = -1;

            try {
                // A non-numeric port throws NumberFormatException, and a port outside 0 to 65535
                // makes InetSocketAddress throw IllegalArgumentException; both are caught below,
                // leaving proxy_ null.
                port = Integer.parseInt(settings_.getProxyPort());
                proxy_ = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings_.getProxyServer(), port));
            } catch (IllegalArgumentException e) {
                System.out.println("Invalid proxy port value[" + settings_.getProxyPort()
                        + "]. Port value must be a positive integer.");
            }
        }
        
        barProtection_ = barProtection;

    }

    /**
     * Import Updates from the suplied remote repository to the supplied target
     * deployment/repository.
     * 
     * @see com.dalvavo.updater.api.IUpdatesImporter#importUpdates(java.net.URL,
     *      com.dalvavo.updater.api.IDeployment)
     * @param remoteRepositoryUrl
     *            The URL of the remote repository that contains the updates
     * @param targetDeployment
     *            The deployment to copy the updates to
     */
    @Override
    public void importUpdates(URL remoteRepositoryUrl, IDeployment targetDeployment) throws UpdaterException {
        targetDeployment_ = targetDeployment;
        remoteRepositoryUrl_ = remoteRepositoryUrl;
        String remoteUpdateIdsUrl = null;
        try {
            // For a remote URL R, application "My App" and version 1.0, this gives
            // R/console?cmd=<AVAILABLE_UPDATES>&applicationName=My+App&applicationVersion=1.0.
            remoteUpdateIdsUrl = new StringBuilder().append(remoteRepositoryUrl_)
                    .append("/console?cmd=").append(Feature.AVAILABLE_UPDATES).append(
                            "&applicationName=").append(URLEncoder.encode(targetDeployment_.getApplicationName(), "UTF-8")).append(
                            "&applicationVersion=").append(URLEncoder.encode(targetDeployment_.getApplicationVersion(), "UTF-8")).toString();
        } catch (UnsupportedEncodingException e1) {
            throw new UpdaterException(e1.toString(), e1);
        }

        StringBuilder updatesBuilder = new StringBuilder();
        try {
            URLConnection idsCon = null;
            if (proxy_ != null) {
                idsCon = new URL(remoteUpdateIdsUrl).openConnection(proxy_);
            } else {
                idsCon = new URL(remoteUpdateIdsUrl).openConnection();
            }
            // Lines are joined without separators into one string; any failure to open or read is
            // wrapped with the repository URL.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(idsCon.getInputStream()))) {
                String s = null;
                while ((s = reader.readLine()) != null) {
                    updatesBuilder.append(s);
                }
            }
        } catch (Exception e) {
            throw new UpdaterException("Cannot read from " + remoteRepositoryUrl_ + ".", e);
        }
        // A body containing the exception's class name is treated as a server-side error, not as a
        // list of IDs.
        if (updatesBuilder.toString().contains("com.dalvavo.updater.UpdaterException")) {
            String error = "Error getting available updates from " + remoteRepositoryUrl_ + ". Server returned ";
            // Keeps the text after the first "UpdaterException", so a body
            // "com.dalvavo.updater.UpdaterException: Unknown application" yields ": Unknown
            // application"; text over 250 characters is cut to 250 plus "...".
            String s = updatesBuilder.toString().split("UpdaterException")[1];
            if (s.length() > 250) {
                s = s.substring(0, 250) + "...";
            }
            throw new UpdaterException(error + s);
        }
        String updatesString = updatesBuilder.toString().trim();
        // An empty or whitespace-only body means nothing to import, so it is logged at info level
        // rather than raised as an error.
        if (updatesString.length() == 0) {
            Logger.log("No updates new found for importing.", "updater", Logger.LEVEL_INFO);
            return;
        }
        // The server answers with the update IDs separated by '|'
        String[] updateIds = updatesString.split("\\|");
        // IDs already present in the available or installed folder are skipped, so repeating an
        // import downloads only new updates.
        for (String updateId : updateIds) {
            if (targetDeployment_.getLocalUpdatesRepository().findAvailableUpdate(updateId) == null &&
                    targetDeployment_.getLocalUpdatesRepository().findInstalledUpdate(updateId) == null) {
                downloadFile(updateId);
            }
        }

    }

    /**
     * Downloads one update, saving it as <id>.pbar when the response filename contains .pbar and
     * as <id>.bar otherwise. Null or blank IDs return before any request is made.
     */
    public void downloadFile(String updateId) throws UpdaterException {
        if (updateId == null || updateId.trim().length() == 0) {
            return;
        }
        OutputStream out = null;
        InputStream is = null;
        String fileName = null;
        String availableUpdatesPath = targetDeployment_.getLocalUpdatesRepository().getAvailableUpdatesPath();
        File file = new File(availableUpdatesPath + "/" + updateId + ".pbar");
        try {
            // Both paths are resolved canonically, so an ID such as "../x" that would land outside
            // the folder is rejected before any request. The later switch to a .bar name stays in
            // the same folder, so the check still holds.
            if (!isInsideFolder(new File(availableUpdatesPath + "/"), file)) {
                throw new UpdaterException("Cannot download file " + updateId + " . Invalid update ID.");
            }
        } catch (IOException e) {
            throw new UpdaterException("Cannot download file " + updateId + " ." + e.toString(), e);
        }
        try {
            // The application name and version are URL-encoded, but the update ID is appended as
            // given.
            URL updateDownloadUrl = new URL(new StringBuilder().append(remoteRepositoryUrl_.toString())
                    .append("/console?cmd=").append(Feature.DOWNLOAD_UPDATE)
                    .append("&applicationName=")
                    .append(URLEncoder.encode(targetDeployment_.getApplicationName(), "UTF-8"))
                    .append("&applicationVersion=")
                    .append(URLEncoder.encode(targetDeployment_.getApplicationVersion(), "UTF-8"))
                    .append("&updateId=").append(updateId).toString());
            URLConnection con = null;
            if (proxy_ != null) {
                con = updateDownloadUrl.openConnection(proxy_);
            } else {
                con = updateDownloadUrl.openConnection();
            }
            is = con.getInputStream();
            // The remote console sends a .pbar only when its protect_on_upload is TRUE.
            boolean isProtected = String.valueOf(con.getHeaderField("Content-Disposition")).contains(".pbar");
            if (!isProtected) {
                file = new File(availableUpdatesPath + "/" + updateId + ".bar");
            }
            fileName = file.getAbsolutePath();
            out = new BufferedOutputStream(new FileOutputStream(file));
            int bytesRead = 0;

            byte[] buffer = new byte[4096];
            while ((bytesRead = is.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            if (isProtected) {
                // Runs after flush so the unprotect step reads the complete archive from disk.
                barProtection_.unprotect(fileName);
            }
        } catch (IOException e) {
            // A failed download deletes the file, so no partial archive stays in the folder.
            file.delete();
            throw new UpdaterException("Cannot download file " + updateId + " ." + e.toString(), e);
        } catch (Exception e) {
            // Any other failure, such as one from unprotect, also deletes the file but is reported
            // as an unprotect error.
            file.delete();
            throw new UpdaterException("Cannot unprotect downloaded file " + updateId + " ." + e.toString(), e);
        } finally {
            // Both streams are closed whether or not the copy succeeded; close errors are only
            // printed, so they never replace the exception already thrown.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Appending the separator before the prefix test stops a sibling path such as
     * "/repo/available2/x" from matching the base "/repo/available". Canonical paths also resolve
     * "." and "..".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
