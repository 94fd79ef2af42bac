/*
 * Wraps a .bar file in a password-protected zip with a .pbar suffix beside it, and unwraps it
 * again, both through the ipworkszip Zip component. The password is never stored: protect and
 * unprotect each rebuild it from the file name they are given, so it follows the name and not the
 * file's contents. Loading the class registers it with the ServiceLocator.
 */
package com.dalvavo.updater;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.api.IBarProtection;
import com.dalvavo.util.FileUtil;

import ipworkszip.Zip;

import java.io.File;

public class BarProtection implements IBarProtection {

	static {
		// Loading the class binds the IBarProtection name to this implementation, so locator
		// lookups only find it after something has loaded BarProtection.
		ServiceLocator.getInstance().register(IBarProtection.class.getName(), BarProtection.class.getName());
	}
	
	@Override
	public String protect(String barFilePath) throws Exception {
		String protectedFilePath = FileUtil.changeSuffix(barFilePath,"pbar");
		
		Zip compressor = new Zip();
		compressor.setArchiveFile(protectedFilePath);
		compressor.setPassword(password(barFilePath));
		compressor.includeFiles(barFilePath);
		compressor.compress();
		
		compressor.reset();
		
		return protectedFilePath;
	}

	@Override
	public String unprotect(String pbarFilePath) throws Exception {
		String unprotectedFilePath = FileUtil.changeSuffix(pbarFilePath,"bar");
		
		Zip extractor = new Zip();
		extractor.setArchiveFile(pbarFilePath);
		extractor.setPassword(password(pbarFilePath));
		File path = new File(pbarFilePath);
		path = path.getParentFile();
		extractor.setExtractToPath(path.getAbsolutePath());
		File file = new File(pbarFilePath);
		// Only the entry named like the archive with a .bar suffix is extracted, into the
		// archive's own folder, which is why the returned unprotectedFilePath sits beside the
		// .pbar file.
		extractor.extract(FileUtil.changeSuffix(file.getName(),"bar"));
		
		extractor.reset();
		
		return unprotectedFilePath;
	}

	private String password(String barFilePath) {
		File file = new File(barFilePath);
		String result = FileUtil.changeSuffix(file.getName(),"");
		// Keeps at most the first 20 characters of the stem, so a 25-character stem yields a
		// 26-character password once the six-character suffix is added.
		if(result.length() > 20) result = result.substring(0,20);
		result = result + "updpwd";
		return result;
	}

}
