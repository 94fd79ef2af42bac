/*
 * Builds UpdateMetadata from an update archive by scanning its entries with an IZipScanner and
 * handling each entry as a scan event. Every entry name is collected; the descriptor is loaded as
 * Properties and deserialized into the metadata, and the rules entry is stored as text. When the
 * scan completes, the remaining names become the update files. parse(InputStream) does the work,
 * and the byte-array and file-name overloads delegate to it and then set the size. updateArchive_
 * and allFiles_ are set at the start of each stream parse and read by the callbacks.
 */
package com.dalvavo.updater;

import com.dalvavo.BaseException;
import com.dalvavo.api.util.IZipScanEventListener;
import com.dalvavo.api.util.IZipScanner;
import com.dalvavo.api.util.ZipScanEvent;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.updater.api.IUpdateArchiveParser;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateArchiveParser implements IUpdateArchiveParser, IZipScanEventListener {

    private UpdateMetadata updateArchive_ = null;
    private Collection<String> allFiles_ = null;
    private String descriptorName_ = null;
    private String rulesName_ = null;


    static
    {
        // Runs when the class is loaded so the service locator can create this parser for
        // IUpdateArchiveParser.
        ServiceLocator.getInstance().register(IUpdateArchiveParser.class.getName(), UpdateArchiveParser.class.getName());
    }

    @Override
    public UpdateMetadata parse(InputStream is, UpdateMetadata updateMetadata) throws UpdaterException {
        updateArchive_ = updateMetadata;
        allFiles_ = new ArrayList<String>();
        IZipScanner zipScan = null;
        try {
            zipScan = (IZipScanner) ServiceLocator.getInstance().make(IZipScanner.class.getName());
        }
        catch (ServiceLocatorException locatorException) {
            throw new UpdaterException(BaseException.stackTrace(locatorException), locatorException);
        }
        zipScan.addEventListener(this);
        // Anything thrown while scanning, including from the callbacks below, is wrapped in
        // UpdaterException with its stack trace in the message.
        try {
            zipScan.scan(is);
        }
        catch (Throwable e) {
            throw new UpdaterException("Error scanning update metada InputStream . " + BaseException.stackTrace(e), e);
        }

        return updateMetadata;
    }


    /**
     * Copies inStream to its end in 4096-byte chunks and leaves it open; for a ZipInputStream read
     * returns -1 at the end of the current entry, so only that entry's bytes are returned.
     */
    public byte[] bufferedWrite(InputStream inStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        int chunkSize = 4096;

        byte[] buf = new byte[chunkSize];
        while ((n = inStream.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();

        return out.toByteArray();
    }


    @Override
    public void onNewFolder(ZipScanEvent event) {
    }


    @Override
    public void onNewFile(ZipScanEvent event) throws Exception {
        Object evtSource = event.getSource();
        Object[] evtParts = (Object[]) evtSource;
        ZipEntry zipEntry = (ZipEntry) evtParts[1];
        ZipInputStream zis = ( (IZipScanner)evtParts[0]).getInputStream();
        // Every entry is recorded, including the descriptor and rules, which onScanCompleted
        // removes again.
        allFiles_.add(zipEntry.getName());

        String filePath = zipEntry.getName();

        // save only the descriptor and the list of files in a handy object
        if (filePath.endsWith(UpdateMetadata.DESCRIPTOR_NAME_SUFFIX)) {
            descriptorName_ = filePath;

            byte[] bytes = bufferedWrite(zis);
            Properties descriptor = new Properties();
            descriptor.load(new ByteArrayInputStream(bytes));

            // The raw properties are kept on the metadata as well as copied into its fields.
            updateArchive_.updateProperties = descriptor;
            PropertiesUtil.deserialize(descriptor, updateArchive_);
        }
        else
            if (filePath.endsWith(UpdateMetadata.RULES_NAME_SUFFIX)) {
                rulesName_ = filePath;

                byte[] bytes = bufferedWrite(zis);
                // Decoded with the platform default charset.
                updateArchive_.setDeployerScriptRules(new String(bytes));
            }
    }


    @Override
    public void onScanCompleted(ZipScanEvent event) {
        allFiles_.removeAll(updateArchive_.getAddFiles());
        allFiles_.remove(descriptorName_);
        allFiles_.remove(rulesName_);
        updateArchive_.getUpdateFiles().addAll(allFiles_);
    }

    @Override
    public UpdateMetadata parse(byte[] archiveBytes, UpdateMetadata updateMetadata) throws UpdaterException {
        // simulate stream coping so we can re-use the same code for File & InputStream parsing
        UpdateMetadata updMetadata = parse(new ByteArrayInputStream(archiveBytes), updateMetadata);
        // The array length is used only when parsing left the size at 0.
        if (updMetadata.getSize() == 0) {
            updMetadata.setSize(archiveBytes.length);
        }
        return updMetadata;
    }

    @Override
    public UpdateMetadata parse(String fileName, UpdateMetadata updateMetadata) throws UpdaterException {
        InputStream is = null;
        try {
            File file = new File(fileName);
            is = new FileInputStream(fileName);
            // After parsing, size and installed date come from the file itself, replacing any
            // values the descriptor set.
            parse(is, updateMetadata);
            updateMetadata.setSize(file.length());
            updateMetadata.setInstalledDate(new Timestamp(file.lastModified()));
        } catch (FileNotFoundException e) {
            throw new UpdaterException("Cannot parse update archive [" + fileName + "]." + e.toString(), e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace(System.out);
                }
            }
        }

        return updateMetadata;
    }

}
