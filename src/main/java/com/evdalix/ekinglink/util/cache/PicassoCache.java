/*
 * Two-level image cache for Picasso: a memory LruCache in front of a DiskLruCache in the external
 * cache dir's imgCache folder. get checks memory first, then decodes from disk and promotes the
 * result into memory. set writes to memory at once and queues a compressed disk copy on a shared
 * background executor. size, maxSize, clear and clearKeyUri act only on memory, so cleared images
 * can still come back from disk.
 */
package com.evdalix.ekinglink.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.jakewharton.disklrucache.DiskLruCache;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.base.AppSettings;
import com.squareup.picasso.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import org.xutils.common.task.PriorityExecutor;

public class PicassoCache implements com.squareup.picasso.Cache {
	private Context context;
	private LruCache memoryCache;
	private DiskLruCache diskCache;
	/**
	 * Static, so disk writes from every instance share this executor.
	 */
	private static final Executor executor = new PriorityExecutor(2, true);

	public PicassoCache(Context context) {
		this.context = context;

		if (memoryCache == null) {
			memoryCache = new LruCache(this.context);// 初始化内存缓存
		}

		try {// 移除缩略缓存
			// The thumbnail directory is wiped on every construction, and any failure is ignored.
			DiskCacheManager.getInstance("picasso_img_thumb").clear();
		} catch (Exception e) {
		}

		String dir = FileUtil2.getExternalCacheDir(context);
		dir = dir + "/imgCache";
		FileUtil2.ensureDirectory(dir);

		File dirFile = new File(dir);

		// 磁盘缓存上限200M
		try {
			// Each entry holds one value, with app version 1. 200 * 1024 * 1024 is 209,715,200
			// bytes. If opening fails, diskCache stays null and only memory is used.
			diskCache = DiskLruCache.open(dirFile, 1, 1, 200 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {// 仅清一次缓存
			// The flag is stored as false before the wipe, so the wipe is tried at most once even
			// if it throws. On Lollipop and later only the flag changes.
			boolean needClear = PreferenceUtils.getBoolean(context, "clearOldImageCache", true);
			if (needClear) {
				PreferenceUtils.putBoolean(context, "clearOldImageCache", false);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {// android5.0以下清除
					diskCache.delete();// 清除
					diskCache = DiskLruCache.open(dirFile, 1, 1, 200 * 1024 * 1024);// 重新打开一次
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Bitmap get(String key) {// 取缓存
		Bitmap bitmap = memoryCache.get(key);
		if (diskCache != null) {
			String md5Key = toCacheKey(key);
			if (bitmap != null) {// 如有，是否需续期？
				try {
					// Reading and closing the snapshot on a memory hit marks the disk entry as
					// recently used, which delays its eviction.
					DiskLruCache.Snapshot touched = diskCache.get(md5Key);
					if (touched != null) {
						touched.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {// 无，从磁盘缓存中取
				DiskLruCache.Snapshot snapshot = null;
				try {
					snapshot = diskCache.get(md5Key);
					if (snapshot != null) {
						// Index 0 is the single value per entry. A null decode leaves memory
						// untouched and returns null.
						bitmap = decodeStream(snapshot.getInputStream(0));
						if (bitmap != null) {// 读出后，又重新加入内存缓存中
							memoryCache.set(key, bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (snapshot != null) {
						snapshot.close();
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public void set(String key, Bitmap image) {// 加入内存，且异步加入磁盘缓存中
		Bitmap oldBitmap = memoryCache.get(key);
		// If the same Bitmap instance is already stored under the key, it is only refreshed in
		// memory, which skips a second disk write.
		if (oldBitmap != null && oldBitmap == image) {
			memoryCache.set(key, image);
		} else {// 执行异步保存磁盘
			memoryCache.set(key, image);
			// Keys with the "**AppResId**" prefix stay in memory only.
			if (!key.startsWith("**AppResId**")) {
				executor.execute(new SaveTask(key, image));
			}
		}
	}

	@Override
	public int size() {
		return memoryCache.size();
	}

	@Override
	public int maxSize() {
		return memoryCache.maxSize();
	}

	@Override
	public void clear() {
		memoryCache.clear();
	}

	@Override
	public void clearKeyUri(String keyPrefix) {
		memoryCache.clearKeyUri(keyPrefix);
	}

	private static Bitmap decodeStream(InputStream is) {
		if (is == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			bitmap = BitmapCodec.decodeStream(is, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 保存图片文件到硬盘
	 */
	private void saveToDisk(String key, Bitmap bitmap) {
		if (diskCache == null) {
			return;
		} else {
			key = toCacheKey(key);
		}
		DiskLruCache.Editor editor = null;
		try {
			// edit returns null while another edit of the same key is open. That write is then
			// skipped, but the journal is still flushed.
			editor = diskCache.edit(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (editor != null) {
			OutputStream os = null;
			try {
				os = editor.newOutputStream(0);

				int size = bitmap.getWidth() * bitmap.getHeight();
				// Quality depends on the pixel count. 1080×1920 is 2,073,600, above 921,600, so it
				// gets 50; 800×600 is 480,000, so it gets 80. PNG output before Lollipop ignores
				// quality.
				int quality = 80;// 20-100
				if (size > 960 * 960) {
					quality = 50;
				}
				byte[] bytes = BitmapCodec.compressBitmap(bitmap, quality);
				os.write(bytes);
				os.flush();
				editor.commit();
			} catch (IOException e) {
				try {
					e.printStackTrace();
					// A failed write is aborted so no partial entry is kept. If abort also fails,
					// the method returns before the flush.
					editor.abort();
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		try {
			diskCache.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String toCacheKey(String key) {
		try {
			// DiskLruCache rejects upper-case letters in keys, so the encoded key is lower-cased.
			// If encoding throws, the raw key is returned unchanged.
			key = AppSettings.encode(key, "utf-8").toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * Holds the key and bitmap until the executor runs saveToDisk.
	 */
	private class SaveTask implements Runnable {
		String key;
		Bitmap bitmap;

		public SaveTask(String key, Bitmap bitmap) {
			this.key = key;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			saveToDisk(key, bitmap);
		}

	}
}
