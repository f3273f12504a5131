/*
 * Keeps one manager per cache directory name, backed by the xUtils HTTP database whose
 * DiskCacheEntity rows record cached file paths. Creating a manager ensures its directory exists.
 * It then queues a background sweep that deletes files the database does not list. PicassoCache
 * uses it here to wipe a thumbnail directory.
 */
package com.evdalix.ekinglink.util.cache;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.xutils.DbManager;
import org.xutils.cache.DiskCacheEntity;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.config.DbConfigs;
import org.xutils.x;

public final class DiskCacheManager {
	/**
	 * Keyed by directory name. getInstance is synchronized, so callers with the same name share
	 * one manager.
	 */
	private static final HashMap<String, DiskCacheManager> instances = new HashMap<String, DiskCacheManager>(5);
	private final DbManager db;
	private long maxSize = 100 * 1024 * 1024L;
	private File cacheDir;
	private final Executor executor = new PriorityExecutor(1, true);
	private boolean available = false;
	private long lastCleanTime = 0L;

	private DiskCacheManager(String dirName) {
		this.db = x.getDb(DbConfigs.HTTP.getConfig());
		this.cacheDir = FileUtil.getCacheDir(dirName);
		// available stays false when the directory cannot be resolved or created, and that turns
		// the sweep into a no-op.
		if (this.cacheDir != null && (this.cacheDir.exists() || this.cacheDir.mkdirs())) {
			this.available = true;
		}

		this.cleanOrphanFiles();
	}

	public static synchronized DiskCacheManager getInstance(String dirName) {
		// Null or empty names share the "xUtils_cache" directory.
		if (TextUtils.isEmpty(dirName)) {
			dirName = "xUtils_cache";
		}
		DiskCacheManager cache = instances.get(dirName);
		if (cache == null) {
			cache = new DiskCacheManager(dirName);
			instances.put(dirName, cache);
		}

		return cache;
	}

	public void clear() {
		IOUtil.deleteFileOrDir(cacheDir);
	}

	// 删除数据库中没有记录的缓存文件
	private void cleanOrphanFiles() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (available) {
					try {
						File[] files = cacheDir.listFiles();
						if (files != null) {
							for (File f : files) {
								try {
									// A file counts as tracked when at least one row's path equals
									// its absolute path. A failing query skips only that file.
									long count = db.selector(DiskCacheEntity.class)
											.where("path", "=", f.getAbsolutePath())
											.count();
									if (count < 1) {
										IOUtil.deleteFileOrDir(f);
									}
								} catch (Throwable e) {
									LogUtil.e(e.getMessage(), e);
								}
							}
						}
					} catch (Throwable e) {
						LogUtil.e(e.getMessage(), e);
					}
				}
			}
		});
	}
}
