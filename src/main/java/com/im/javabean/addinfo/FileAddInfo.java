/*
 * Describes a chat file attachment by local path, remote URL, name, extension, size and compress
 * flag, serialised to JSON. It also ties the attachment to a download task held by
 * DownloadManagerHolder. Name, extension and size are filled from the local path on first read
 * when they are missing, so toJson can emit values the source JSON lacked. Tasks are looked up by
 * remote URL plus a receive path under the IM file dir's filerecv folder. The cached downloadTask
 * field is updated by the find and create methods and by each event on downloadCallback, which
 * relays events to one optional outside listener.
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.DownloadState;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.im.cache.ImFileManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class FileAddInfo extends ChatAddInfo {
	
	public FileAddInfo() {
		
	}
	
	/**
	 * The JSON key Lenght must match toJson. A JSONException is printed and keeps the fields
	 * already set.
	 */
	public FileAddInfo(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject j=new JSONObject(json);
				setLocalUrl(j.optString("LocalUrl"));
				setRemoteUrl(j.optString("RemoteUrl"));
				setFileName(j.optString("FileName"));
				setFileExt(j.optString("FileExt"));
				setLength(j.optLong("Lenght"));
				setCompress(j.optBoolean("isCompress"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private long length;
	public long getLength() {
		// A stored length of 0 or less, with a local path set, is replaced by FileUtil2's size for
		// that file and cached. So the first call with length 0 reads the file, and later calls
		// return the cached value.
		if (length <= 0L && !TextUtils.isEmpty(localUrl)) {
			length = FileUtil2.getFileSize(localUrl);
		}
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	private String localUrl;	
	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	private String remoteUrl;	
	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	private String fileExt;
	public String getFileExt() {
		// A missing extension is derived from localUrl on first read and kept, so later
		// setLocalUrl changes do not update it.
		if (TextUtils.isEmpty(fileExt) && !TextUtils.isEmpty(localUrl)) {
			fileExt = FileUtil2.getFileExtension(localUrl);
		}
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	private String fileName;
	public String getFileName() {
		// Same lazy fill as getFileExt, applied to the name.
		if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(localUrl)) {
			fileName = FileUtil2.getFileName(localUrl);
		}
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	private boolean compress = false;
	public boolean isCompress() {
		return compress;
	}
	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	@Override
	public boolean isForwardable() {
		return true;
	}

	@Override
	public boolean isCollectable() {
		return true;
	}

	@Override
	public boolean isFile() {
		return true;
	}
	
	@Override
	public String toJson() {
		JSONObject j=new JSONObject();
		try {
			j.put("LocalUrl", getLocalUrl());
			j.put("RemoteUrl", getRemoteUrl());
			j.put("FileName", getFileName());
			j.put("FileExt", getFileExt());
			j.put("Lenght", getLength());
			j.put("isCompress", isCompress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

	/**
	 * Returns localUrl only when that file exists on disk. Otherwise it returns the receive path
	 * built from remoteUrl.
	 */
	public String getLocalPath() {
		if (!isLocalFileExists()) {
			String localPath = ImFileManager.getInstance().getFileDir() + "/filerecv/" + FileUtil2.getFileName(remoteUrl);
			return localPath;
		} else {
			return localUrl;
		}
	}
	
	public String getReceivePath() {
		// The path depends only on remoteUrl, so attachments whose remote URLs give the same file
		// name share it. Task lookups and listener keys use it together with remoteUrl.
		String localPath = ImFileManager.getInstance().getFileDir() + "/filerecv/" + FileUtil2.getFileName(remoteUrl);
		return localPath;
	}
	
	/**
	 * 没有文件:本地路径和远程地址都为空
	 */
	public boolean isEmpty() {
		// Both paths empty (null or "") means there is no file at all.
		return TextUtils.isEmpty(localUrl) && TextUtils.isEmpty(remoteUrl);
	}

	public boolean isLocalFileExists() {
		if (!TextUtils.isEmpty(localUrl)) {
			File file = new File(localUrl);
			if (file != null && file.exists()) {
				return true;
			}
		}
		return false;
	}
	
 	public boolean hasDownloadTask() {
		// Queries the manager only when there is no local file and remoteUrl is set, and caches
		// the result, even a null one, in downloadTask.
		if (!isLocalFileExists() && !TextUtils.isEmpty(remoteUrl)) {
			downloadTask = DownloadManagerHolder.getInstance().findTask(remoteUrl, getReceivePath());
			if (downloadTask != null) {
				return true;
			}
		}
		return false;
	}
	
	private DownloadTask2 downloadTask;
	/**
	 * Finds or creates a task once; later calls do nothing while downloadTask is set.
	 */
	public void ensureDownloadTask() {
		createDownloadTask(false);
	}
	public void createDownloadTask(boolean update) {
		// With update true, the manager is queried again even when a task is cached, including
		// when remoteUrl is empty. If no task is found, a new one is built here with auto-resume
		// on, no auto-rename and the receive path as its save path, but it is not handed to the
		// manager.
		if ((downloadTask == null && !TextUtils.isEmpty(remoteUrl)) || update) {
			downloadTask = DownloadManagerHolder.getInstance().findTask(remoteUrl, getReceivePath());
			if (downloadTask == null) {
				downloadTask = new DownloadTask2();
				downloadTask.setUrl(remoteUrl);
				downloadTask.setAutoRename(false);
				downloadTask.setAutoResume(true);
				downloadTask.setLabel(remoteUrl);
				downloadTask.setFileSavePath(getReceivePath());
			}
		}
	}
	private void setDownloadTask(DownloadTask2 downloadTask) {
		this.downloadTask = downloadTask;
	}
	public DownloadTask2 getDownloadTask() {
		return downloadTask;
	}
	
	/**
	 * Returns true when the cached task has a positive id and a state value above FINISHED.
	 * Otherwise the ternary returns true only if remoteUrl is set, the manager still holds a task,
	 * and the cached task's state is above FINISHED; in every other case it returns false. The
	 * whole || chain is the ternary's condition, because || binds tighter than ?:.
	 */
	public boolean needsDownload() {
		ensureDownloadTask();
		boolean needs = false;
		if (downloadTask != null && downloadTask.getId() > 0 && downloadTask.getState().value() > DownloadState.FINISHED.value()) {
			needs = true;
		}
		return needs || TextUtils.isEmpty(remoteUrl)
				|| DownloadManagerHolder.getInstance().findTask(remoteUrl, getReceivePath()) == null
				|| downloadTask.getState().value() <= DownloadState.FINISHED.value() ? needs : true;
	}
	
	public boolean isDownloaded() {
		// An existing localUrl answers at once without touching the download tasks.
		if (isLocalFileExists()) {
			return true;
		}
		ensureDownloadTask();
		// A FINISHED task counts only if its save path still exists on disk.
		if (downloadTask != null && downloadTask.getState() == DownloadState.FINISHED) {
			File file = new File(downloadTask.getFileSavePath());
			if (file != null && file.exists()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isDownloading() {
		// Without a remote URL there is nothing to download, so the answer is false.
		if (!TextUtils.isEmpty(remoteUrl)) {
			return DownloadManagerHolder.getInstance().isDownloading(remoteUrl, getReceivePath());
		}
		return false;
	}
	
	private DownloadListener2 downloadListener;
	public void setDownloadListener(DownloadListener2 downloadListener) {
		// Registers downloadCallback under the cached task's key, or else under a key built from
		// the receive path and remoteUrl. With neither, the listener is stored but nothing is
		// registered.
		this.downloadListener = downloadListener;
		if (downloadTask != null) {
			DownloadManagerHolder.getInstance().addListener(downloadTask.getDownloadKey(), downloadCallback);
		} else if (!TextUtils.isEmpty(remoteUrl)) {
			DownloadManagerHolder.getInstance().addListener(DownloadTask2.getDownloadKey(getReceivePath(), remoteUrl), downloadCallback);
		}
	}
	public void removeDownloadListener() {
		// downloadListener is cleared, so any event still reaching downloadCallback updates the
		// cached task but is not relayed.
		this.downloadListener = null;
		DownloadManagerHolder.getInstance().removeListenerFromAll(downloadCallback);
	}
	/**
	 * One callback per attachment. Each event first stores its task as downloadTask, so later
	 * isDownloaded and needsDownload calls see the latest state, then forwards the event if an
	 * outside listener is set.
	 */
	private DownloadListener2 downloadCallback = new DownloadListener2() {
		
		@Override
		public void onWaiting(DownloadTask2 task) {
			setDownloadTask(task);
			if (downloadListener != null) {
				downloadListener.onWaiting(task);
			}
		}
		
		@Override
		public void onStarted(DownloadTask2 task) {
			setDownloadTask(task);
			if (downloadListener != null) {
				downloadListener.onStarted(task);
			}
		}
		
		@Override
		public void onLoading(DownloadTask2 task, long total, long current) {
			setDownloadTask(task);
			if (downloadListener != null) {
				downloadListener.onLoading(task, total, current);
			}
		}
		
		@Override
		public void onSuccess(DownloadTask2 task, File result) {
			setDownloadTask(task);
			if (downloadListener != null) {
				downloadListener.onSuccess(task, result);
			}
		}
		
		@Override
		public void onError(DownloadTask2 task, Throwable ex, boolean isOnCallback) {
			setDownloadTask(task);
			if (downloadListener != null) {
				downloadListener.onError(task, ex, isOnCallback);
			}
		}
		
		@Override
		public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
			setDownloadTask(task);
			if (downloadListener != null) {
				downloadListener.onCancelled(task, cex);
			}
		}
	};

}
