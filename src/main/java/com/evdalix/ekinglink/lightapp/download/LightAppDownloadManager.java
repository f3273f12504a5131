/*
 * Adds light-app helpers that keep every file in a hidden .lightApp folder under the IM file
 * directory and pass each label and file name to the base manager as a full path. Downloads
 * started here are resumable, keep their name and are unzipped on success.
 */
package com.evdalix.ekinglink.lightapp.download;

import java.io.File;
import java.util.List;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.im.cache.ImFileManager;

import org.xutils.common.task.Priority;
import org.xutils.ex.DbException;

public final class LightAppDownloadManager extends DownloadManager {

	public LightAppDownloadManager() {
		super();
	}

	public void clearDownloadDirectory(){
		String path = getDownloadDir();
		// Only makes sure the folder exists; nothing in it is deleted.
		FileUtil2.ensureDirectory(path);
	}

	public String getDownloadDir(){
		return ImFileManager.getInstance().getFileDir()+ File.separator+".lightApp";
	}

	/**
	 * 为下载目录中的文件注册监听
	 */
	public void downloadWithListener(String label,String fileName, DownloadListener2 listener){
		// Only registers the listener under the key for this file; no download is started.
		addListener(DownloadTask2.getDownloadKey(getDownloadDir()+"/"+fileName,label),listener);
	}


	@Override
	public void removeListenersByTag(final Object tag) {
		super.removeListenersByTag(tag);
	}

	public DownloadTask2 findDownloadTask(String label,String fileName){
		return findTask(label,getDownloadDir()+"/"+fileName);
	}

	/**
	 * 是否下载中
	 */
	public boolean isDownloadingInDir(String label,String fileName){
		return isDownloading(label,getDownloadDir()+"/"+fileName);
	}

	/**
	 * 下载到下载目录并解压
	 */
	public void downloadToDir(String label,String url, String fileName) throws DbException {
		download(url,label,getDownloadDir()+"/"+fileName, true, false, true, Priority.DEFAULT);
	}

	public void downloadToDirWithPriority(String label,String url, String fileName,Priority priority) throws DbException {
		// Same as downloadToDir, but with a priority chosen by the caller.
		download(url,label,getDownloadDir()+"/"+fileName, true, false, true, priority);
	}

	public void cancelDownload(String label,String fileName){
		cancelTaskByLabel(label,getDownloadDir()+"/"+fileName);
	}

	/**
	 * Removes every task with this label whatever its file, cancelling each one and passing its
	 * saved path to deleteZipAndFolder.
	 */
	public void deleteTasksByLabel(String label){
		List<DownloadTask2> tasks = null;
		try {
			// Matches on label alone, so copies saved under other paths are removed too.
			tasks = getDb().selector(DownloadTask2.class).where("label", "=", label).findAll();
			if (tasks!=null && tasks.size()>0){
				for(DownloadTask2 task:tasks){
					getDb().delete(task);
					cancelTask(task);
					LightAppLauncher.deleteZipAndFolder(task.getFileSavePath());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean deleteTaskAndFile(String label,String fileName){
		try{
			String savePath = getDownloadDir()+"/"+fileName;
			// The path is used as built and is not made absolute as findTask does, so it matches
			// only when the download folder path is already absolute.
			DownloadTask2 task = getDb().selector(DownloadTask2.class).where("label", "=", label).and("fileSavePath","=",savePath).findFirst();
			if (task!=null){
				getDb().delete(task);
				cancelTask(task);
				// Removes the archive and its extracted folder after the row and request are gone;
				// returns true only when a row was found.
				LightAppLauncher.deleteZipAndFolder(task.getFileSavePath());
				return true;
			}
		}catch(DbException e){
			e.printStackTrace();
		}
		return false;
	}
}
