/*
 * Static helpers for files, time, hashed file names and URL checks. The directory getters build
 * paths under the package's /data/data folder and create the folder when it is missing. They
 * return the path string whether or not mkdirs succeeded. The file writer and deleters swallow
 * errors, and the writer reports only through a final exists check.
 */
package com.ixvetor;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BaseUtil {
	/*************************************************************
	 * Writes data to the file unless it already exists.
	 * 
	 * @return whether the file exists afterwards
	 *************************************************************/
	public static boolean createFileAtPath(String a_strFilePath, String a_strFileName, byte[] data) {
		// bCreated first tracks whether the directory is usable, then is reused for whether the
		// file exists.
		boolean bCreated = false;

		File FilePathDir = new File(a_strFilePath);

		if (!FilePathDir.exists())
			bCreated = FilePathDir.mkdirs();
		else
			bCreated = true;

		if (bCreated) {
			File SearchFile = new File(a_strFilePath + "/" + a_strFileName);
			OutputStream os;
			try {
				// An existing file is left untouched, so data is written only on first creation
				// and the method still returns true.
				if (!SearchFile.exists()) {
					os = new FileOutputStream(SearchFile);
					os.write(data);
					os.close();
				}
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} catch (Exception e) {

			}
			// Errors above are swallowed, so the result comes only from this fresh exists check; a
			// write that failed after the stream created the file still yields true.
			File CreatedFile = new File(a_strFilePath + "/" + a_strFileName);
			bCreated = CreatedFile.exists();
		}

		return bCreated;
	}

	public static int getCurrTimeToMillis() {
		long currTime = System.currentTimeMillis();
		// The cast keeps only the low 32 bits of the epoch milliseconds, so the value wraps and
		// can be negative.
		return (int) currTime;
	}

	/*************************************************************
	 * Returns the current time as "yyyy-MM-dd hh:mm:ss".
	 *************************************************************/
	public static String getReleaseDate() {
		long currTime = System.currentTimeMillis();
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String str = dayTime.format(new Date(currTime));

		return str;
	}

	public static String getInternalDBPath(Context a_context) {
		String strDir = getPackagePath(a_context) + "/databases";
		File dir = new File(strDir);
		// The mkdirs result is ignored, so the returned path may not exist.
		if (!dir.exists())
			dir.mkdirs();
		return strDir;
	}

	public static String getInternalArtworkPath(Context a_context) {
		String strDir = getPackagePath(a_context) + "/artworks";
		File dir = new File(strDir);
		if (!dir.exists())
			dir.mkdirs();
		return strDir;
	}

	private static String getPackagePath(Context a_context) {
		return "/data/data/" + a_context.getPackageName();
	}

	private static String getApplicationExternalStoragePath() {
		String ext = Environment.getExternalStorageState();
		String path = Environment.getExternalStorageDirectory().toString();
		// Only the mounted state yields a path; any other state returns null.
		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			path += "/mconnectTestArtworkFilePath";
		} else
			path = null;

		return path;
	}

	private static String getExternalPath() {
		String path = BaseUtil.getApplicationExternalStoragePath();
		File dir = new File(path);
		if (!dir.exists()) {
			// If the folder cannot be created, the caller gets null instead of a path.
			if (!dir.mkdirs()) {
				path = null;
			}
		}
		return path;
	}

	/*************************************************************
	 * Replaces the part before the extension with its hash code.
	 * 
	 * @param a_strFileURL
	 *            file URL
	 * @return hashFileName
	 *************************************************************/
	public static String getHashFileName(String a_strFileURL) {
		String hashFileName = "";

		if (a_strFileURL.contains(".")) {
			String[] splitedFileName = a_strFileURL.split("\\.");

			for (int i = 0; i < splitedFileName.length - 1; i++) {
				// Every piece before the last dot is joined without its dot. For example,
				// "a.b.mp3" gives "ab", whose hashCode is 97*31+98 = 3105, so the result is
				// "3105.mp3". hashCode can be negative, which gives a leading minus sign.
				hashFileName = hashFileName + splitedFileName[i];
			}

			hashFileName = String.valueOf(hashFileName.hashCode()) + "." + splitedFileName[splitedFileName.length - 1];
		} else {
			// A name with no dot is returned unchanged.
			hashFileName = a_strFileURL;
		}

		return hashFileName;
	}

	public static void deleteFile(ArrayList<String> a_arrFilePath) {
		for (int i = 0; i < a_arrFilePath.size(); i++) {
			File inValidFile = new File(a_arrFilePath.get(i));

			// Paths that do not exist are skipped, and the boolean from delete is ignored.
			if (inValidFile.exists()) {
				inValidFile.delete();
			}
		}
	}

	public static void deleteFile(String filePath) {
		File deleteTarget = new File(filePath);
		if (deleteTarget.exists())
			deleteTarget.delete();
	}

	public static boolean isMalformedURL(String a_strURL) {
		boolean bMalFormedURL = false;
		if (a_strURL == null) {
			bMalFormedURL = true;
		} else {
			if (a_strURL.length() == 0) {
				bMalFormedURL = true;
			} else {
				try {
					// The URL constructor only parses and makes no connection; an unknown protocol
					// also throws MalformedURLException.
					URL urlCheck = new URL(a_strURL);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					bMalFormedURL = true;
				}
			}
		}

		return bMalFormedURL;
	}

	public static boolean isLocalMalformedURL(String a_strURL) {
		boolean bMalFormedURL = false;

		// Returns false for any input, including null and empty strings.
		return bMalFormedURL;
	}
}
