/*
 * Resolves the app's storage directories and keeps a per-user record of read notification ids. The
 * directory is external storage when it is mounted and the app's internal cache otherwise. The
 * read ids live in the static hasReadNotifyList, which markRead and hasReadNotify load on first
 * use through initializeReadNotify. The list is read from a Java-serialized file whose path
 * depends on DataLoader's current user info. adjustList trims it, and saveReadLog writes it back.
 */
package com.lorrazo.NZHGD.handler;

import android.content.Context;
import android.os.Environment;

import com.lorrazo.NZHGD.model.DataLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import org.json.JSONObject;

public class CacheHandler {
	
	/**
	 * Uses the external storage root only when its state is MEDIA_MOUNTED. It appends "NZHGD" and
	 * creates that folder if it is missing.
	 */
	public static File getCacheDir(Context mContext) {
		File cacheDir = null;
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = Environment.getExternalStorageDirectory();		
		} else {
			cacheDir = mContext.getCacheDir();
		}
		
		cacheDir = new File(cacheDir, "NZHGD");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		
		return cacheDir;
	}
	
	public static File getImageCacheDir(Context context) {
		
		// Gives the "image" subfolder of the base directory, created on demand.
		File cacheDir = new File(getCacheDir(context), "image");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}
	
	public static File getImageHeaderPicDir(Context context) {
		
		// Gives the "header" subfolder of the base directory, created on demand.
		File cacheDir = new File(getCacheDir(context), "header");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}
	
	/**
	 * @Description: 从本地文件读取已读消息记录
	 * @return ArrayList<String>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getNotifyLog (Context context) throws Exception {
		ArrayList<String> trace ; 
		File traceFile = getNotifyLogFile(context);
		if (traceFile.exists()) {
			// resolveClass accepts only ArrayList and String. Any other class named in the stream
			// throws InvalidClassException to the caller.
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(traceFile)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName())) {
						throw new InvalidClassException(name, "Unexpected class in notify log");
					}
					return super.resolveClass(desc);
				}
			};
			try {
				trace = (ArrayList<String>)ois.readObject();
			} finally {
				ois.close();
			}
			// A missing file and a stored null both end with a new empty list.
			if (trace!=null) {
				return trace;
			}
		}
		trace = new ArrayList<String>();
		return trace;
	}
	
	/**
	 * @Description: 已读消息记录保存为本地文件
	 * @param trace 消息集合
	 * @return void
	 * @throws Exception
	 */
	public static void saveNotifyLog(Context context, ArrayList<String> trace ) throws Exception {
		File traceFile = getNotifyLogFile(context);
		// Each save overwrites the whole file. Failures propagate to the caller.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(traceFile));
		oos.writeObject(trace);
		oos.close();
	}
	
	public static File getNotifyLogFile(Context context){
		String path = "";
		JSONObject userInfo = DataLoader.getInstance().getUserInfo();
		if (userInfo != null) {
			// With user info, the path is <base>/<nikename>/notifyLog/notifyLog, so each user gets
			// a separate file. optString gives "" for a missing nikename, which yields
			// <base>//notifyLog/.
			path = getCacheDir(context) + "/" + userInfo.optString("nikename") + "/notifyLog/";
		} else {
			path = getCacheDir(context) + "/notifyLog/";
		}
		
		File notifyLogDir = new File(path);
		if (!notifyLogDir.exists()) {
			notifyLogDir.mkdirs();
		}
		
		File traceFile = new File(notifyLogDir, "notifyLog");
		
		return traceFile;
	}
	
	/**
	 * Shared in-memory list of read ids. It is null until the first load.
	 */
	public static ArrayList<String> hasReadNotifyList = null;
	
	public static void saveReadLog (Context context) 
	{
		// The list is trimmed before writing, so the saved file is already trimmed. Write errors
		// are printed and swallowed.
		adjustList();
		
		try {
			saveNotifyLog(context, hasReadNotifyList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void markRead(Context context, String notifyId) {
		if (hasReadNotifyList  == null) {
			initializeReadNotify(context);
		}
		
		if ( hasReadNotifyList != null) {
			// Duplicate ids are ignored. Each new id rewrites the whole file.
			if (!hasReadNotifyList.contains(notifyId)) {
				hasReadNotifyList.add(notifyId);
				saveReadLog(context);
			} 
		}
	}
	
	public static boolean hasReadNotify(Context context, String notifyId) {
		boolean hasRead = false;
		// Any exception while loading is printed, and the method answers false.
		try {
			if (hasReadNotifyList == null) {
				initializeReadNotify(context);
			} 
			
			if (hasReadNotifyList != null && hasReadNotifyList.contains(notifyId)) {
				hasRead = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hasRead;
	}
	
	public static void initializeReadNotify(Context context ) 
	{
		try {
			// If getNotifyLog throws, hasReadNotifyList keeps its previous value (null on the
			// first call), and the save is skipped.
			hasReadNotifyList = getNotifyLog(context);
			saveReadLog( context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		adjustList();
	}
	
	/**整理list
	 * @Description: 记录超过5000条时只保留最后的部分
	 * @return void
	 */
	public static void adjustList() {
		// Once the list passes 5000 entries, it is replaced by a new list of only the newest ones.
		// The loop starts at size-501, so 501 entries are kept. For example, size 5001 copies
		// indices 4500 to 5000.
		if (hasReadNotifyList != null && hasReadNotifyList.size() > 5000 ) {
			ArrayList<String> arrayTemp = new ArrayList<String>();
			int size = hasReadNotifyList.size();
			for (int i = size - 1 - 500 ; i< size; i++ ) {
				arrayTemp.add(hasReadNotifyList.get(i));
			}
			hasReadNotifyList.clear();
			hasReadNotifyList = arrayTemp;
		}
	}
}
