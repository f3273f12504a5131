/*
 * Encodes bitmaps to bytes for the disk cache and decodes them back through BitmapFactory.
 */
package com.evdalix.ekinglink.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapCodec {
	public static byte[] compressBitmap(Bitmap bitmap, int quality) {
		// From Lollipop on the bytes are WebP, where quality sets the lossy level. Earlier
		// versions write PNG, which is lossless and ignores quality.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.WEBP, quality, baos);
			byte[] bytes = baos.toByteArray();
			return bytes;
		}else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
			byte[] bytes = baos.toByteArray();
			return bytes;
		}
	}
	
	public static Bitmap decodeStream(InputStream is, BitmapFactory.Options opts){
		// With a null padding rect no nine-patch padding is reported, while opts controls the
		// decoding.
		return BitmapFactory.decodeStream(is, null, opts);
	}
}
