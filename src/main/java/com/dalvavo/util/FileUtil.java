package com.dalvavo.util;

import com.dalvavo.BaseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Convenience file class, which handles file manipulation. Included methods for moving, copying,
 * and computing md5 checksums of files
 */
@SuppressWarnings("unchecked")
public class FileUtil
{
	/**
	 * Convenience method, which takes a File Name and generates safe version that can be used as
	 * file name suitable for any file system. May not include any symbols valid for URL
	 * 
	 * @param desiredFileName
	 *          the file name you would like to generate
	 * @param replaceSpacesWith
	 *          sequence to replace 'whitespace'
	 * @return String version of the file name that can be safely used as file name for any file
	 *         system
	 */
	public static String composeSafeFileName(String desiredFileName, String replaceSpacesWith)
	{
		if (desiredFileName == null)
			throw new IllegalArgumentException("desiredFileName is null");

		// remove brackets and other symbols that are invalid for url
		Pattern pattern = Pattern.compile("[^\\s0-9A-Za-z]");
		Matcher matcher = pattern.matcher(desiredFileName);
		// Example: " My (File) v2 " with "_" becomes "My_File_v2". Only letters, digits and
		// whitespace survive, then the ends are trimmed.
		String result = matcher.replaceAll("").trim();
		String replacement = "";
		if (replaceSpacesWith != null)
			replacement = replaceSpacesWith;
		// After the removal and trim, every whitespace run sits between word characters, so every
		// run is replaced. A null replacement joins the words.
		result = result.replaceAll("\\b\\s+\\b", replacement);
		return result;
	}

	/**
	 * Removes suffix of the filename
	 * 
	 * @param filePath
	 *          the full file path or just suffix
	 * @return
	 */
	public static String removesSuffix(String filePath)
	{
		// A path with no dot at all throws StringIndexOutOfBoundsException. A dot in a folder name
		// does not count, so "a.b/c" stays "a.b/c".
		if (filePath.lastIndexOf('.') < Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')))
			return filePath;
		return filePath.substring(0, filePath.lastIndexOf('.'));
	}

	/**
	 * Touches the file by updating file's timestamp
	 * 
	 * @param filePath
	 */
	public static void touch(String filePath)
	{
		File file = new File(filePath);
		if (!file.exists())
			return;
		// A missing file is not created; only an existing file's timestamp changes.
		file.setLastModified(System.currentTimeMillis());
	}

	public static String changeSuffix(String filePath, String newSuffix)
	{
		// Example: "a/b.txt" with "xml" gives "a/b.xml". A path without a dot throws, as in
		// removesSuffix.
		return filePath.substring(0, filePath.lastIndexOf('.')) + "." + newSuffix;
	}

	public static boolean moveFile(String filePathAndFileName, String newFolder) throws IOException
	{
		File file = new File(filePathAndFileName);
		if (!file.exists())
			throw new IOException("File [" + filePathAndFileName + "] does not exist.");

		File folder = new File(newFolder);
		if (!folder.exists() && !folder.mkdirs())
			throw new IOException("Folder [" + newFolder + "] does not exist.");

		String newfilePathAndFileName = folder.getAbsoluteFile() + "/" + file.getName();

		// The result of renameTo is returned as is. False means the file was not moved, and no
		// exception is thrown.
		return file.renameTo(new File(newfilePathAndFileName));
	}

	public static String correctPath(String input)
	{
		if (input == null)
			return null;
		// UNC paths are returned untouched, because collapsing slashes would turn the leading "\\"
		// into a single "/".
		if (input.startsWith("\\\\")) // Windows UNC
			return input;
		String path = input;
		// Example: "C:\a\\b//c" becomes "C:/a/b/c".
		path = path.replaceAll("\\\\+", "/");
		path = path.replaceAll("/+", "/");
		return path;
	}

	/**
	 * Copies file to a new folder
	 * 
	 * @param existingFilePathAndFileName
	 *          - Existing file
	 * @param newFolder
	 *          - Folder there to which to copy a file
	 * @return Copied file
	 * @throws IOException
	 *           if file cannot be written into new location
	 */
	public static File copyFile(String existingFilePathAndFileName, String newFolder) throws IOException
	{
		final File sourceFile = new File(existingFilePathAndFileName);
		// The copy keeps the source's file name inside newFolder, creating the folder when needed.
		final File newFile = new File(newFolder + "/" + sourceFile.getName());
		if (!newFile.exists())
		{
			File folder = new File(newFile.getParent());
			if (!folder.exists())
				folder.mkdirs();
			newFile.createNewFile();
		}
		// A read-only existing target fails here, before any byte is written.
		if (!newFile.canWrite())
			throw new IOException(String.format("Cannot write to [%s]", newFile.getAbsolutePath()));
		FileChannel source = null;
		FileChannel destination = null;
		try
		{
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(newFile).getChannel();
			// FileOutputStream truncates the target first, so a longer old file keeps no trailing
			// bytes.
			destination.transferFrom(source, 0, source.size());
		}
		finally
		{
			if (source != null)
			{
				source.close();
			}
			if (destination != null)
			{
				destination.close();
			}
		}
		// The copy carries the source's modification time.
		newFile.setLastModified(sourceFile.lastModified());
		return newFile;
	}

	/**
	 * Takes md5 checksum for the specified file, creates '.md5' file next to it and paste checksum
	 * into it. '.md5' file has te same name as original
	 * 
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public static String md5FileChecksum(String filePath) throws Exception
	{
		// Example: "a/b.jar" writes "a/b.jar.md5", the layout the undeploy checksum rule reads.
		final String md5FileName = filePath + ".md5";
		return md5FileChecksum(filePath, md5FileName);
	}

	/**
	 * Calculates md5 checksum of specified file and stores it into specified md5 file
	 * 
	 * @param filePath
	 * @param outputFilePath
	 * @return
	 * @throws Exception
	 */
	public static String md5FileChecksum(String filePath, String outputFilePath) throws Exception
	{
		String md5 = hexMD5Checksum(filePath);
		FileOutputStream out = null;
		try
		{
			File file = new File(outputFilePath);
			File folder = file.getParentFile();
			if (folder != null && !folder.exists())
				folder.mkdirs();
			out = new FileOutputStream(file);
			// Only the hex string is written, with no newline.
			out.write(md5.getBytes());
		}
		catch (Exception e)
		{
			throw new Exception(e.toString(), e);
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return md5;
	}

	/**
	 * Reads the files in chunks and generates md5 checksum
	 * 
	 * @param filename
	 *          - full name of the file
	 * @return md5 checksum for a file
	 * @throws Exception
	 */
	public static byte[] md5Checksum(String filename) throws Exception
	{
		InputStream input = null;
		MessageDigest md5Digest = null;
		try
		{
			input = new FileInputStream(filename);
			// The file is read in 2048-byte chunks rather than loaded whole. The loop ends at end
			// of stream (-1).
			byte[] buffer = new byte[2048];
			md5Digest = MessageDigest.getInstance("MD5");

			int numRead = 0;
			do
			{
				numRead = input.read(buffer);
				if (numRead > 0)
				{
					md5Digest.update(buffer, 0, numRead);
				}
			}
			while (numRead != -1);
		}
		catch (Exception e)
		{
			throw new Exception(e.toString(), e);
		}
		finally
		{
			if (input != null)
				input.close();
		}
		return md5Digest.digest();
	}

	/**
	 * Generates md5 checksum value in hex representation
	 * 
	 * @param filename
	 *          - file for which checksum should be calculated
	 * @return md5 checksum as a hex number
	 * @throws Exception
	 */
	public static String hexMD5Checksum(String filename) throws Exception
	{
		final byte[] bytes = md5Checksum(filename);
		String result = "";
		for (byte myByte : bytes)
		{
			// Adding 0x100 forces three hex digits, and the first is dropped, so each byte gives
			// exactly two. Example: 0x0A becomes "10a", then "0a". The result is 32 lowercase
			// characters.
			result += Integer.toString((myByte & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	/**
	 * Compares md5 digest for two files
	 * 
	 * @param filePath1
	 *          - first file
	 * @param filePath2
	 *          - second file
	 * @return
	 * @throws Exception
	 */
	public static boolean md5Match(String filePath1, String filePath2) throws Exception
	{
		return hexMD5Checksum(filePath1).equals(hexMD5Checksum(filePath2));
	}

	/**
	 * Read text file and return file contents
	 * 
	 * @param fileName
	 * @throws Exception
	 * @return
	 */
	public static String fileToString(String fileName) throws Exception
	{
		BufferedReader br = null;
		String result = "";
		try
		{
			br = new BufferedReader(new FileReader(fileName));
			char[] buf = new char[4096];
			int len = 0;
			// Text is decoded with the platform default charset. An empty file returns "".
			while ((len = br.read(buf, 0, buf.length)) > 0)
			{
				result += new String(buf, 0, len);
			}
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{

				}
			}
		}
		return result;
	}

	/**
	 * Creates a text file with the specified contents
	 * 
	 * @param source
	 *          - text for the text file
	 * @param fileName
	 *          - name of the txt file
	 * @return
	 * @throws Exception
	 */
	public static File stringToFile(String source, String fileName) throws Exception
	{
		File file = new File(fileName);
		File folder = file.getParentFile();
		if (folder != null)
			folder.mkdirs();
		// When the file already exists, createNewFile does nothing and FileWriter then truncates
		// and overwrites it.
		file.createNewFile();
		final Writer writer = new BufferedWriter(new FileWriter(file));
		try
		{
			writer.write(source);
		}
		finally
		{
			writer.close();
		}
		if (!file.exists())
			throw new BaseException("Cannot find or create file [" + fileName + "]");
		return file;
	}

	/**
	 * <p>
	 * Find the file in the classpath where the <code>fqn</code> class is located.
	 * </p>
	 * <p>
	 * The fully qualified class name of the class to use to identify the <code>File</code>.
	 * </p>
	 * 
	 * @return The file in the classpath where the <code>fqn</code> class is located.
	 * @throws ClassNotFoundException
	 */
	public static String findClass(String fqn) throws ClassNotFoundException
	{
		URL location = null;
		// get fullname for class with extension from Classpath
		String path = null;
		Class clazz = Class.forName(fqn);
		CodeSource source = clazz.getProtectionDomain().getCodeSource();
		if (source != null)
		{
			location = source.getLocation();
			// URI.getPath decodes escapes such as %20.
			path = URI.create(location.toString()).getPath();
			// Drops the slash before a drive letter: "/C:/app/WEB-INF/classes/" becomes
			// "C:/app/WEB-INF/classes/".
			if (path.indexOf(':') > 0 && path.charAt(0) == '/')
			{
				path = path.substring(1);
			}

			// Only for a classes folder is the path extended to the .class file. A jar location is
			// returned as the jar itself, and a null code source returns null.
			if (path.endsWith("WEB-INF/classes/"))
			{
				path = path + fqn.replace('.', '/') + ".class";
			}
			else if (path.endsWith("WEB-INF/classes"))
			{
				path = path + "/" + fqn.replace('.', '/') + ".class";
			}
		}

		return correctPath(path);
	}

	/**
	 * Find the path where the root of the classpath is where the <code>fqn</code> class can be
	 * found.
	 * 
	 * @param fqn
	 *          The <code>String</code> fully qualified classname of the class used to identify the
	 *          class file to retrieve.
	 * @return The path where the <code>fqn</code> class can be found.
	 * @throws ClassNotFoundException
	 *           if the class cannot be found
	 */
	public static String findClassFolder(String fqn) throws ClassNotFoundException
	{
		File folder = new File(findClass(fqn));
		// Example: ".../WEB-INF/classes/com/x/Y.class" gives ".../WEB-INF/classes/com/x".
		return correctPath(folder.getParent());
	}

	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
			moveFile("c:/temp/tldCache.ser", "C:\\code\\ecweb\\work");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
