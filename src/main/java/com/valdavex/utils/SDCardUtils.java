/*
 * Resolves one base folder for the app's media files and builds folder and file paths under it for
 * photos, camera shots, head portraits, voice and mp3 files. getBasePath picks external storage
 * when it is mounted, otherwise a folder inside the app's cache directory, and keeps the result in
 * the static rootPath so later calls reuse it. initPath and the path getters create missing
 * folders through makeSureFolderExist. cleanCache empties the same five folders through deleteFile
 * and leaves the folder tree in place.
 */
package com.valdavex.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class SDCardUtils {

	/**
	 * Set by the first getBasePath call and never cleared, so the storage choice stays fixed for
	 * the life of the process even if external storage is later mounted or removed.
	 */
	private static String rootPath;
	private static final String BASE_DIR = "ValdaVex";// 最外层SD卡目录

	private static final String PATH_PHOTO_IMAGE = "/images/photo_image/";
	private static final String PATH_CAMERA_IMAGE = "/images/photo_camera/";
	private static final String PATH_HEAD_PORTRAIT = "/images/head_portrait/";
	private static final String PATH_VOICE_PATH = "/voices/voice_path/";
	private static final String PATH_MP3_PATH = "/voices/mp3_path/";

	/**
	 * 初始化目录
	 * @param mContext
	 */
	public static void initPath(Context mContext) {
		String basePath = getBasePath(mContext);
		File file = new File(basePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		initImagepath(mContext);
	}

	private static void initImagepath(Context mContext) {

		// The folder constants start with "/", so the joined path has a double separator.
		// java.io.File collapses it, e.g. ".../ValdaVex//images/photo_image/" becomes
		// ".../ValdaVex/images/photo_image".
		makeSureFolderExist(mContext, getBasePath(mContext) + File.separator + PATH_PHOTO_IMAGE);
		makeSureFolderExist(mContext, getBasePath(mContext) + File.separator + PATH_CAMERA_IMAGE);
		makeSureFolderExist(mContext, getBasePath(mContext) + File.separator + PATH_HEAD_PORTRAIT);
		makeSureFolderExist(mContext, getBasePath(mContext) + File.separator + PATH_VOICE_PATH);
		makeSureFolderExist(mContext, getBasePath(mContext) + File.separator + PATH_MP3_PATH);

	}

	/**
	 * 获得存储目录如果有SD卡就获得SD卡目录没有就获取内部存储目录
	 * @param mContext
	 * @return
	 */
	public static String getBasePath(Context mContext) {
		String basePath ;
		// isEmpty covers both null and "", so the first call falls through to the storage check.
		if(!TextUtils.isEmpty(rootPath)){
			basePath = rootPath;
		}
		else if (!externalStorageWriteable()) {// 没SD卡
			basePath = mContext.getCacheDir().getAbsolutePath() + File.separator + BASE_DIR;
		} else {
			basePath = Environment.getExternalStorageDirectory() + File.separator + BASE_DIR;
		}
		rootPath = basePath;
		return basePath;
	}

	/**
	 * 创建文件夹
	 * @param context
	 * @param path
	 */
	private static void makeSureFolderExist(Context context, String path) {
		File filePath = new File(path);
		// path是文件的情况，删除之
		if (filePath.isFile()) {
			filePath.delete();
		}
		// 新建之
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
	}

	/**
	 * 获取图片存储路径目录
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static String getImgPath(Context mContext, String name) {
		// Example: name "a.jpg" gives "<base>//images/photo_image/a.jpg". getParent yields the
		// photo_image folder, which is created if missing, and the returned absolute path has the
		// doubled separator collapsed. A name containing slashes produces deeper folders, and
		// these are created too.
		File file = new File(getBasePath(mContext) + File.separator + PATH_PHOTO_IMAGE + name);
		makeSureFolderExist(mContext, file.getParent());
		return file.getAbsolutePath();
	}

	/**
	 *  拍照
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static String getCameraImgPath(Context mContext, String name) {
		File file = new File(getBasePath(mContext) + File.separator + PATH_CAMERA_IMAGE + name);
		makeSureFolderExist(mContext, file.getParent());
		return file.getAbsolutePath();
	}
	/**
	 *  头像
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static String getHeadPortraitPath(Context mContext, String name) {
		File file = new File(getBasePath(mContext) + File.separator + PATH_HEAD_PORTRAIT + name);
		makeSureFolderExist(mContext, file.getParent());
		return file.getAbsolutePath();
	}
	
	/**
	 * 语音存放路径
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static String getVoicePath(Context mContext, String name){
		File file = new File(getBasePath(mContext) + File.separator + PATH_VOICE_PATH + name);
		makeSureFolderExist(mContext, file.getParent());
		return file.getAbsolutePath();
	}
	
	/**
	 * 语音不可改文件存放路径
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static String getMp3Path(Context mContext, String name){
		File file = new File(getBasePath(mContext) + File.separator + PATH_MP3_PATH + name);
		makeSureFolderExist(mContext, file.getParent());
		return file.getAbsolutePath();
	}

	// 检查是否可以写sd卡
	private static boolean externalStorageWriteable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/*
	 * 清除缓存 
	 */
	public static void cleanCache(Context mContext) {
		// Only these five folders are emptied, and anything else under the base folder stays.
		deleteFile(getBasePath(mContext) + File.separator + PATH_PHOTO_IMAGE);
		deleteFile(getBasePath(mContext) + File.separator + PATH_CAMERA_IMAGE);
		deleteFile(getBasePath(mContext) + File.separator + PATH_HEAD_PORTRAIT);
		deleteFile(getBasePath(mContext) + File.separator + PATH_VOICE_PATH);
		deleteFile(getBasePath(mContext) + File.separator + PATH_MP3_PATH);
	}


	/**
	 * 删除指定目录及其子目录下的文件（目录本身保留）
	 * @param folderPath
	 */
	public static void deleteFile(String folderPath) {
		File file = new File(folderPath);
		// A missing path and a path that is a plain file both return without deleting anything.
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			// listFiles returns null when the folder can't be listed, and then nothing is deleted.
			if(null == files){
				return;
			}
			if(files.length > 0){
				for (File file2 : files) {
					if(file2.isFile()){
						// The result of delete is ignored, so a file that can't be removed stays
						// without notice.
						file2.delete();
					}else{
						// Subfolders are emptied by recursion but not removed, so the whole folder
						// tree survives a clean.
						deleteFile(file2.getAbsolutePath());
					}
				}
			}
		}
		return;
	}

}
