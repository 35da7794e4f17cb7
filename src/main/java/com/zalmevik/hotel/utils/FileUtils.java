/*
 * File helpers for the USB channel export and import: existence checks, deletion, creating a file
 * together with its parent directories, copying with an MD5 check, and one-line text reading and
 * writing. Streams are wrapped by Sentry's file instrumentation factories around plain
 * FileInputStream and FileOutputStream. writeToFile writes only to a file that already exists, so
 * callers create it first with createNewFileIfNotExist. readFromFile returns only the first line,
 * which matches the single println in writeToFile.
 */
package com.zalmevik.hotel.utils;

import android.text.TextUtils;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Any exception, including the NullPointerException that new File throws for a null path, is
     * reported as false.
     */
    public static boolean checkFileExists(String usbfilePath){
    	try {
			File file = new File(usbfilePath);
			Log.i(TAG, " checkStorageFileExists  " + usbfilePath);
			if(null != file && file.exists()){
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * The destination comes first. Returns false when the source is missing or the MD5 check
     * fails, and a mismatch also deletes the destination. An IOException while copying is only
     * logged, so the MD5 check decides the result. If the check itself throws, the method returns
     * true.
     */
    public static boolean copyFile(String newFilePath, String oldFilePath){
    	
    	Log.i(TAG, "copyFile  " + oldFilePath + " to " + newFilePath);
        File readFile = new File(oldFilePath);
        if (!readFile.exists()) {
        	SentryLogcatAdapter.e(TAG, oldFilePath + " is not exist");
            return false;
        }
    	File saveFile = createNewFileIfNotExist(newFilePath);
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
        	is = SentryFileInputStream.Factory.create(new FileInputStream(readFile), readFile);
        	inBuff = new BufferedInputStream(is);
            fos = SentryFileOutputStream.Factory.create(new FileOutputStream(saveFile), saveFile);
            outBuff = new BufferedOutputStream(fos);
            // Reads in 5 KB chunks. The last read may fill only part of the buffer, so only len
            // bytes are written.
            byte[] buffer = new byte[5 * 1024];
            int len = 0;

            while ((len = inBuff.read(buffer)) != -1) {
            	outBuff.write(buffer, 0, len);
            }
            outBuff.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	try {
        		// Each wrapper is closed before the stream beneath it. Closing the underlying
        		// stream again afterwards has no further effect.
        		if (inBuff != null)
        			inBuff.close();
        		if (outBuff != null)
        			outBuff.close();
        		if (fos != null)
        			fos.close();
        		if (is != null)
        			is.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        
        // Verify the copy by comparing MD5 checksums of source and destination
        try {
            String m1 = MD5Util.getFileMD5String(readFile);
            String m2 = MD5Util.getFileMD5String(saveFile);
            // An empty or null source hash counts as a mismatch.
            if (!TextUtils.isEmpty(m1) && m1.equals(m2)) {
                Log.i(TAG, "same md5 ,verify ok!");
                return true;
            } else {
                Log.d(TAG, "cp failed, result md5;" + "source:" + m1 + ";destination:" + m2 + " is not same");
                deleteFile(newFilePath);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return true;
    }

    public static File createNewFileIfNotExist(String path) {
    	
    	// Create the parent directory first if it is missing
    	if(path.contains("/")){
    		// For "/a/b.txt" this gives "/a". For "/b.txt" it gives an empty string, and no
    		// directory is made.
    		String filePathName = path.substring(0, path.lastIndexOf("/"));
    		if(!TextUtils.isEmpty(filePathName)){
    			File filePath = new File(filePathName);
    			if(!filePath.exists()){
    				boolean result = filePath.mkdirs();
    				Log.i(TAG, "create dir result " + result);
    			}
    		}
    	}
    	    	
        File file = new File(path);
        if (!file.exists()) {
            try {
            	// A failed create is only logged, so the returned File may not exist. writeToFile
            	// then reports false for it.
            	boolean result = file.createNewFile();
            	Log.i(TAG, "create file result " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * Returns false both for a missing file and for a failed delete.
     */
    public static boolean deleteFile(String path){
    	File file = new File(path);
    	if(file.exists()){
    		return file.delete();
    	}
    	return false;
    }
	public static String readFromFile(File file) {
		if(null != file && file.exists()){
			try (FileInputStream ins = SentryFileInputStream.Factory.create(new FileInputStream(file), file)) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
				// Reads only the first line. A null result means a missing file, an empty file or
				// a read error.
				return reader.readLine();
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		return null;
		
	}
	public static boolean writeToFile(File file, String text) {
		if(null == file || null == text){
			return false;
		}
		// A missing file returns false; nothing is created here.
		if(file.exists()){
			try {
				// FileOutputStream truncates the file, so the text replaces any earlier content,
				// and println adds a line separator after it.
				FileOutputStream out = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
				PrintWriter writer = new PrintWriter(out);
				writer.println(text);
				writer.flush();
				writer.close();
				out.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		return false;
	}
}
