/*
 * Mirrors log messages to logcat and appends them, each with a level letter and a timestamp, to
 * log.txt in the app's external files directory. The single instance is built when the class is
 * first initialized, that is on the first static call. Its constructor sets up the files, rotates
 * log.txt into log_backup.txt once it passes 1 MB, and creates a templates folder in external
 * storage. Every write opens, appends to and closes the file, and the two getters read the current
 * or backup file back as raw bytes.
 */
package pt.brileza.android.gestechtransport.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Log {
	/**
	 * Eager singleton: creating it fills the static file fields that every static method relies
	 * on, so Values.appContext must already hold a context by the first call to any Log method.
	 */
	private static final Log logInstance = new Log();
	private static File logFile, logFileBackup;
	private static String filename, filenameBackup;
	
	private Log() {
		try {

			// Both names point at the same directory; only the file names set below differ.
			filename = Values.appContext.getExternalFilesDir("")
					.getAbsolutePath();
			filenameBackup = Values.appContext.getExternalFilesDir("")
					.getAbsolutePath();

			logFile = new File(filename + "/log.txt");
			logFileBackup = new File(filenameBackup + "/log_backup.txt");
			if (!logFile.exists()) {
				android.util.Log.v("LOG", "Will create a new file!");
				logFile.createNewFile();
			} else {
				android.util.Log.v("TAG", "The file already exists!");
				
				
				long fileSize = logFile.length();
				
				android.util.Log.v("LOG", "File size: " + fileSize);
				
				/*
				 * 1024	kBytes	1MB
				 */
				if (fileSize > (1024*1024)) {
				
					// The old backup is deleted first so the rename can take its name; at most one
					// previous log is kept.
					if(logFileBackup.exists()) {
						logFileBackup.delete();
						logFile.renameTo(logFileBackup);
					} else
						logFile.renameTo(logFileBackup);
					
					logFile.delete();
					logFile.createNewFile();
					// v works here because logFile was already assigned above, so this becomes the
					// first entry of the fresh file.
					v("Log", "File size limit exceeded. Creating new file.");
				} 
			}
		} catch (IOException e) {
			// Setup errors go only to logcat; construction carries on with whatever fields were
			// set.
			android.util.Log.e("Log", "Error creating the log file!");
		}
		
		// Templates folder under the external storage root; a failure to create it is logged
		// through e and not thrown.
		String templatesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PowerSales/Templates";
		
		try {
			
			File directory = new File(templatesPath);
			
			if(!directory.exists())
				directory.mkdirs();
			
		} catch (Exception e) {
			e("Log", "An error occurred while creating templates folder", e);
		}
		
		
	}

	public Log getInstance(){
		return logInstance;
	}
	
	public static void v(String TAG, String toLog){
		android.util.Log.v(TAG, toLog);
		// Each entry begins with a newline, so the file holds one entry per line; for example
		// v("Sync", "done") appends "V:<date> - Sync - done".
		write("\nV:" + getCurrentDate() + " - " + TAG + " - " + toLog);
	}

	public static void i(String TAG, String toLog){
		android.util.Log.i(TAG, toLog);
		write("\nI:" + getCurrentDate() + " - " + TAG + " - " + toLog);
	}
	
	public static void w(String TAG, String toLog){
		android.util.Log.w(TAG, toLog);
		write("\nW:" + getCurrentDate() + " - " + TAG + " - " + toLog);
	}

	public static void e(String TAG, String toLog, Exception e){
		android.util.Log.e(TAG, toLog);
		write("\nE:" + getCurrentDate() + " - " + TAG + " - " + toLog);
		// With a null exception only the message is logged; otherwise each stack frame goes on its
		// own line after a header, with one file open per frame.
		if(e!=null){
			
			e.printStackTrace();
			StackTraceElement[] stacktrace = e.getStackTrace();
			
			write("\n\n\t\t*** Lets Print Stack Trace ***");
			for (StackTraceElement els: stacktrace) {
				write("\n" + els.toString());
			}
		}
	}

	public static String getPath(){
		return filename;
	}

	private static String getCurrentDate() {
		// Four-digit year, month and day, then 24-hour time, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		return sdf.format(cal.getTime());
	}

	private static void write(String toLog){

		try {
			// The true flag appends instead of truncating; errors are sent to logcat only and
			// never reach the caller.
			FileOutputStream fOut = new FileOutputStream(logFile, true);
			OutputStreamWriter myOutWriter =
					new OutputStreamWriter(fOut);
			myOutWriter.write(toLog);
			myOutWriter.flush();
			myOutWriter.close();

			fOut.close();
		} catch (FileNotFoundException e) {
			android.util.Log.e("Log", "Error creating the log file!");
		} catch (IOException e) {
			android.util.Log.e("Log", "Error closing the log file writer!");
		}
	}

	public static byte[] getLogString() {
		try {
			InputStream is = new FileInputStream(logFile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// Copies one byte at a time while the stream reports bytes available; on failure it
			// returns null after logging, and that error report is itself written to log.txt.
			while (is.available() > 0)
			    baos.write(is.read());
			
			byte[] bytes = baos.toByteArray();
			
			baos.close();
			is.close();
			
			return bytes;
			
		} catch (FileNotFoundException e) {
			e("Log", "File not found.", e);
			return null;
		} catch (IOException e) {
			e("Log", "Error acessing log file.", e);
			return null;
		}
		
	}
	
	public static byte[] getLogBackupString() {
		try {
			// The backup exists only after a rotation, so before one has happened this ends in
			// FileNotFoundException and returns null.
			InputStream is = new FileInputStream(logFileBackup);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			while (is.available() > 0)
			    baos.write(is.read());
			
			byte[] bytes = baos.toByteArray();
			
			baos.close();
			is.close();
			
			return bytes;
			
		} catch (FileNotFoundException e) {
			e("Log", "File not found.", e);
			return null;
		} catch (IOException e) {
			e("Log", "Error acessing log file backup.", e);
			return null;
		} catch (Exception e) {
			e("Log", "An error occurred accessing file.", e);
			return null;
		}
	}
}
