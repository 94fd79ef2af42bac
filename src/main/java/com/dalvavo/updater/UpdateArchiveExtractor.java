/*
 * Extracts an update archive by scanning it with an IZipScanner and handling each entry as a scan
 * event. Descriptor and rules entries are skipped; every other entry is checked for a path that
 * climbs out of the target folder, then the scanner's current stream is passed to
 * fileManager.updateExistingFile. fileManager is not set here and must be assigned before
 * extracting, since writing and error logging go through it.
 */
package com.dalvavo.updater;

import com.dalvavo.BaseException;
import com.dalvavo.api.util.IZipScanEventListener;
import com.dalvavo.api.util.IZipScanner;
import com.dalvavo.api.util.ZipScanEvent;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.data.UpdateMetadata;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateArchiveExtractor implements IZipScanEventListener {

    /**
     * The field initializer calls make, which can throw ServiceLocatorException; this is why the
     * constructor declares it.
     */
    IZipScanner zip = (IZipScanner) ServiceLocator.getInstance().make(IZipScanner.class.getName());
    DeployerFileManager fileManager;
    /**
     * Holds the scanner's stream from the last written entry so that extract can close it once
     * scanning ends.
     */
    private ZipInputStream zis_ ;

    public UpdateArchiveExtractor() throws ServiceLocatorException {
        zip.addEventListener(this);
    }

    public void extract(String filePath) throws Exception {
        try {
            zip.scan(filePath);
        }
        finally {
            if (zis_ != null) {
                try {
                    zis_.close();
                } catch (IOException e) {
                    fileManager.getLogger().error(BaseException.stackTrace(e));
                }
            }
        }
    }

    /**
     * Errors while extracting the readme are logged and not rethrown, unlike extract.
     */
    public void extractReadMe(String filePath) {
        try {
            zip.scanZipAndExtractReadME(filePath);
        }
        catch (Throwable e) {
            fileManager.getLogger().error(e.toString());
        }
        finally {
            if (zis_ != null) {
                try {
                    zis_.close();
                } catch (IOException e) {
                    fileManager.getLogger().error(BaseException.stackTrace(e));
                }
            }
        }
    }

    @Override
    public void onNewFolder(ZipScanEvent event) {
    }

    @Override
    public void onNewFile(ZipScanEvent event) throws Exception {
        // The event source is an array holding the scanner at index 0 and the ZipEntry at index 1.
        Object evtSource = event.getSource();
        Object[] evtParts = (Object[]) evtSource;

        ZipEntry zipEntry = (ZipEntry) evtParts[1];

        String filePath = zipEntry.getName();
        // ignore readme and rules; those files will be extracted anyway, no matter where they are located.
        if (filePath.endsWith(UpdateMetadata.DESCRIPTOR_NAME_SUFFIX)) {
            // do nothing
        }
        else
        if (filePath.endsWith(UpdateMetadata.RULES_NAME_SUFFIX)) {
            // do nothing
        }
        else {
            if (!isInsideTargetFolder(filePath)) {
                // Thrown before any bytes are written, so a rejected entry leaves nothing on disk.
                throw new IOException("Archive entry [" + filePath + "] points outside the target folder.");
            }
            zis_ = ( (IZipScanner)evtParts[0]).getInputStream();
            fileManager.updateExistingFile(zis_, zipEntry);
        }
    }

    /**
     * Rejects absolute paths and drive-letter paths, then tracks folder depth: "a/../b" goes 1, 0,
     * 1 and passes, while "a/../../b" reaches -1 and fails.
     */
    private static boolean isInsideTargetFolder(String entryName) {
        // Backslashes are treated as separators so Windows-style names are checked the same way.
        String normalized = entryName.replace('\\', '/');
        if (normalized.startsWith("/") || normalized.matches("^[A-Za-z]:.*")) {
            return false;
        }
        int depth = 0;
        for (String part : normalized.split("/")) {
            if (part.equals("..")) {
                if (--depth < 0) {
                    return false;
                }
            }
            else if (!part.isEmpty() && !part.equals(".")) {
                depth++;
            }
        }
        return true;
    }

    @Override
    public void onScanCompleted(ZipScanEvent event) {
    }
}
