/*
 * Stores serialized objects in the app's files directory with a one-deep backup whose name adds an
 * old_ prefix. save renames the current file to the backup before writing the new one, so a write
 * that fails partway still leaves the previous save in the backup. load reads the file and, on any
 * exception, retries once with the backup. exists is true if either copy is present. All methods
 * are synchronized on the class, so a save and a load never interleave.
 */
package com.alrotra.castledefense;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SaveManager {
	
	public static synchronized Boolean exists(Context context, String filename) {
		File standardFile = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
		File oldFile = new File(context.getFilesDir().getAbsolutePath() + "/" + "old_" + filename);
		if(!standardFile.exists() && !oldFile.exists()) {
			return false;
		} else {
			return true;
		}
	}
	
	public static synchronized Object load(Context context, String filename) {		
		FileInputStream fis = null;	
		ObjectInputStream ois = null;
		Object newData = null;

		try {
			fis = new FileInputStream(new File(context.getFilesDir().getAbsolutePath() + "/" + filename));
			ois = new ObjectInputStream(fis);
			newData = ois.readObject();
		} catch (Exception exception) {
			// fall back to the backup copy
			if(!filename.startsWith("old_")) {
				newData = load(context, "old_" + filename);
			}
		}finally {
			if(ois != null){
				try { ois.close(); } catch (IOException ignore) { }
			}
			if(fis != null){
				try { fis.close(); } catch (IOException ignore) { }
			}
		}
		
		return newData;
	}

	public static synchronized void save(Context context, String filename, Object data) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			// keep the previous save as a backup
			File standardFile = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
			if(standardFile.exists()) {
				File oldFile = new File(context.getFilesDir().getAbsolutePath() + "/" + "old_" + filename);
				standardFile.renameTo(oldFile);
			}
			
			fos = new FileOutputStream(new File(context.getFilesDir().getAbsolutePath() + "/" + filename));
			oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
		} catch (Exception exception) {
		} finally {
			if(oos != null) {
				try { oos.close(); } catch (IOException ignore) { }
			}
			if(fos != null) {
				try { fos.close(); } catch (IOException ignore) { }
			}
		}
	}
}
