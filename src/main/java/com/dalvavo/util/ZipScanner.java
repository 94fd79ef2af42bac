/*
 * Walks the entries of a ZIP archive in order and notifies each registered IZipScanEventListener
 * by calling, through reflection, the public method named after the event with a ZipScanEvent. The
 * three scan overloads all lead to scanZip. It fires onNewFile for entries that do not end in "/",
 * onNewFolder for entries that do, and onScanCompleted once the stream is closed.
 * scanZipAndExtractReadME fires only onNewFile, for file entries whose name contains README. While
 * a handler runs, the stream returned by getInputStream is positioned at the current entry's data.
 */
package com.dalvavo.util;

import com.dalvavo.BaseException;
import com.dalvavo.api.util.IZipScanEventListener;
import com.dalvavo.api.util.IZipScanner;
import com.dalvavo.api.util.ZipScanEvent;
import com.dalvavo.system.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.event.EventListenerList;

public class ZipScanner implements IZipScanner {

	static {
		ServiceLocator.getInstance().register(IZipScanner.class.getName(), ZipScanner.class.getName());
	}

	public static final String PARAMETER_README = "README";

	/**
	 * Replaced at the start of each scan and closed at its end.
	 */
	private ZipInputStream zipInStream_;
	private EventListenerList listenerList = new EventListenerList();


	public void scan(InputStream is) throws Exception {
		try {
			scanZip(is);
		} catch (Throwable e) {
			// Any Throwable is caught, including listener exceptions and Errors, and rethrown as
			// an Exception whose message is built by BaseException.stackTrace from the cause.
			throw new Exception(BaseException.stackTrace(e), e);
		}
	}

	/**
	 * Iterates zip file contents and fires 'onNewFile' or 'onNewFolder' event for each entry
	 *
	 * @param is
	 * @throws Throwable
	 */
	private void scanZip(InputStream is) throws Throwable {
		try {
			this.zipInStream_ = new ZipInputStream(is);
			ZipEntry zipEntry;
			for (zipEntry = this.zipInStream_.getNextEntry(); zipEntry != null; zipEntry = this.zipInStream_.getNextEntry()) {
				String filePath = zipEntry.getName();
				// ZIP directory entries are named with a trailing slash.
				if (filePath.endsWith("/") == false) { // this is not a directory entry
					fireEvent(zipEntry, "onNewFile");
				} else {
					fireEvent(zipEntry, "onNewFolder");
				}
				// closeEntry skips any data the listener left unread, so getNextEntry starts at
				// the next entry header.
				this.zipInStream_.closeEntry();
			}
		} finally {
			if (this.zipInStream_ != null) {
				try {
					this.zipInStream_.close();
				} catch (IOException e) {
					// A close failure is only printed, so it does not stop onScanCompleted from
					// firing after a successful loop.
					e.printStackTrace(System.out);
				}
			}
		}

		// Reached only if the loop finished without throwing; the event has a null entry.
		fireEvent(null, "onScanCompleted");
	}

	/**
	 * Iterates zip file contents and fires 'onNewFile' event for
	 * any file whose path contains PARAMETER_README
	 *
	 * @param filePath
	 * @throws Throwable
	 */
	public void scanZipAndExtractReadME(String filePath) throws Throwable {
		try {
			zipInStream_ = new ZipInputStream(new FileInputStream(new File(filePath)));
			ZipEntry zipEntry;
			for (zipEntry = zipInStream_.getNextEntry(); zipEntry != null; zipEntry = zipInStream_.getNextEntry()) {
				String path = zipEntry.getName();
				// The match is case-sensitive: "docs/README.txt" fires, but "readme.txt" and
				// folder entries do not.
				if (path.contains(PARAMETER_README) && !path.endsWith("/")) {
					fireEvent(zipEntry, "onNewFile");
				}
				zipInStream_.closeEntry();
			}
		} finally {
			if (zipInStream_ != null) {
				try {
					zipInStream_.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		fireEvent(null, "onScanCompleted");
	}

	/**
	 * Fires specified event
	 *
	 * @param entry
	 * @param methodName
	 * @throw Throwable if event handler throws escaped exception
	 */
	private void fireEvent(ZipEntry entry, String methodName) throws Throwable {
		// One event object is built per call and shared by all listeners.
		ZipScanEvent evt = new ZipScanEvent(new Object[] {this, entry, methodName});
		Object[] listeners = listenerList.getListenerList();

		// getListenerList returns class and listener pairs one after another, hence the step of 2
		// and the listener at i+1.
		for (int i=0; i<listeners.length;i+=2) {
			if (listeners[i] == IZipScanEventListener.class) {
				IZipScanEventListener evtListener = (IZipScanEventListener)listeners[i+1];
				Class cls = evtListener.getClass();
				try {
					// getMethod finds only public methods of the listener's runtime class; a
					// missing one throws NoSuchMethodException out of the scan.
					Method meth = cls.getMethod(methodName, new Class[] {ZipScanEvent.class});
					meth.invoke(evtListener, new Object[] {evt});
				} catch (InvocationTargetException e) {
					// The listener's own exception is unwrapped and thrown, which stops the scan
					// before later listeners or entries are handled.
					throw e.getCause();
				}
			}
		}
	}

	public void addEventListener(IZipScanEventListener eventListener) {
		listenerList.add(IZipScanEventListener.class, eventListener);
	}

	public void removeEventListener(IZipScanEventListener eventListener) {
		listenerList.remove(IZipScanEventListener.class, eventListener);
	}

	public void scan(byte[] archiveBytes) throws Exception {
		this.scan(new ByteArrayInputStream(archiveBytes));
	}

	public ZipInputStream getInputStream() {
		return zipInStream_;
	}

	public void scan(String filePath) throws Exception {
		// The FileInputStream is closed when scanZip closes the ZipInputStream that wraps it.
		this.scan(new FileInputStream(new File(filePath)));
	}
}
