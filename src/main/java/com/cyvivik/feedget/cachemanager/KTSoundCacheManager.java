package com.cyvivik.feedget.cachemanager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is a specific implementation of the KTCacheManager that stores input streams as files
 * in the application's cache directory.
 */
public class KTSoundCacheManager extends KTCacheManager{

	private static final String TAG = "KTSoundCacheManager";
	private KTSoundCacheManager(String key, Context context) {
		super(key,context);
	}


	/**
	 * Get the SoundCacheManager associated with the key, creating and registering it if needed.
	 * @param key
	 * @param context
	 * @return The manager associated with the key, or null if the key belongs to another kind of manager.
	 */
	public static KTSoundCacheManager getCacheManager(String key, Context context){
		// One manager per key is shared through KTCacheInstanceManager. If the key is already
		// registered to another manager subclass, the cast fails and null is returned instead of
		// replacing it.
		KTSoundCacheManager manager;
		try{
			
			manager = (KTSoundCacheManager)KTCacheInstanceManager.getInstanceManager().getInstance(key);
			if (manager == null){
				manager = new KTSoundCacheManager(key,context);
				KTCacheInstanceManager.getInstanceManager().addInstance(manager, key);
			}
		}
		catch (ClassCastException e) {
			Log.e(TAG, "The cacheManager associed with key "+key+" is not a KTSoundCacheManager" , e);
			manager = null;
		}
		return manager;


    }

    /**
	 *   Calls copyInputStreamOnDisk.
	 * @param result
	 * @param urlString
	 */
	public void cacheInputStream(InputStream result, String urlString) {
		if (result != null) { 
			copyInputStreamOnDisk(result, urlString);
		}
	}
	
	/**
	 * Search in the keyFileNameDic for the file associated with key
	 * @param key
	 * @return The Cached file
	 */
	public File decacheFile(String key){
		// When no file can be found, the key's mapping is dropped, so a write that failed to
		// create its file does not leave a stale entry behind.
		File object = null;
		String fileName = keyFileNameDic.get(key);
		if(fileName != null) {
			synchronized (this) {
				object = getFile(fileName);
			}
		} 
		if(object == null) {
			synchronized (keyFileNameDic) {
				keyFileNameDic.remove(key);				
			}
		}
		return object;
	}
	
	
	/**
	 * Get the file associed with the key if exist  in the keyFileNameDic, else get a new Name. Use this name to create a new 
	 * file and copy the inputSream inside
	 * @param inputStream
	 * @param key
	 */
	private void copyInputStreamOnDisk(InputStream inputStream,String key) { 
		String fileName;
		File outputFile;
		synchronized(this){
			String originalName = keyFileNameDic.get(key);
			if (originalName == null){
				// A new key gets the name "<cacheManagerKey>-<hash>.cache". When that file exists,
				// a counter suffix is tried: "-1", then "-2", and so on, until a free name is
				// found. This way two keys with equal hashCode never share one file.
				int hash = key.hashCode();
				fileName = cacheManagerKey+"-"+hash+".cache";
				int counter = 1;
				outputFile = new File(mContext.getCacheDir(), fileName);
				while (outputFile.exists()) {//a file with this name already exists, add a counter suffix
					fileName = cacheManagerKey+"-"+hash+"-"+counter+".cache";
					outputFile = new File(mContext.getCacheDir(), fileName);
					counter++;
				}
			}
			else {
				// A known key reuses its old name, and the old file is deleted first so new
				// content replaces it.
				fileName = originalName;
				outputFile = new File(mContext.getCacheDir(), fileName);
				outputFile.delete();
			}
		}
		synchronized (keyFileNameDic) {
			// The mapping is recorded before the write, so it exists even if the write later
			// fails.
			keyFileNameDic.put(key, fileName);
		}
		writeInputStreamToFile(inputStream,fileName);  
	} 
	
	/**
	 * Write a InputStream to a new file in the cacheFileDir
	 * @param inputStream
	 * @param fileName
	 */
	private void writeInputStreamToFile(InputStream inputStream, String fileName){
		FileOutputStream outPutStream = null;
		try {
			File outputFile = new File(mContext.getCacheDir(), fileName);
			if (outputFile.exists()){
				outputFile.delete();
			}
			// Any leftover file was just deleted, so failing here means the file cannot be created
			// at all. The write is then skipped silently.
			if (!outputFile.createNewFile()){
				if (mDebugMode){
					Log.e(TAG,"Couldn't create "+fileName);
				}
				return;
			}

			outPutStream = new FileOutputStream(outputFile);
			byte[] buffer = new byte[1024];
			int size = 0;
			// Copying stops at end of stream (-1) or at a read of 0 bytes. This method never
			// closes inputStream.
			while ( (size = inputStream.read(buffer)) > 0 ) {
				outPutStream.write(buffer, 0, size);
			}
		} catch (NullPointerException e) {
			if (mDebugMode){
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			if (mDebugMode){
				e.printStackTrace();
			}
		} catch (IOException e) {
			// A copy cut short leaves no file, so decacheFile drops the key instead of giving a
			// truncated file.
			new File(mContext.getCacheDir(), fileName).delete();
			if (mDebugMode){
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			if (mDebugMode){
				e.printStackTrace();
			}
		} finally {
			if (outPutStream != null) {
				try {
					outPutStream.flush();
					outPutStream.close();
				} catch (IOException e) {
					if (mDebugMode){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Get the cached file for the filename
	 * @param fileName
	 * @return The file, or null if it doesn't exist
	 */
	private File getFile(String fileName){
		File file = new File(mContext.getCacheDir(),fileName);
		if (!file.exists()) {
			if (mDebugMode){
				Log.e(TAG,"Cache file "+fileName+" doesn't exist");
			}
			file = null;
		}
		return file;
	}
	
}
