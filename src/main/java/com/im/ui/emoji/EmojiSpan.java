/*
 * Draws an emoji image resource inline in text. The drawable loads on the first getDrawable call
 * and is kept in a field. It is scaled to emojiSize tall, its width follows the image's aspect
 * ratio, and its bounds are offset to centre it in a line of textHeight. draw fetches the drawable
 * through a weak-reference cache and translates the canvas to centre it between the line's top and
 * bottom.
 */
package com.im.ui.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.evdalix.ekinglink.base.BitmapUtils;

import java.lang.ref.WeakReference;

public class EmojiSpan extends DynamicDrawableSpan {

	private final Context context;
	private final int resourceId;
	private final int emojiSize;
	private int drawWidth;
	private int drawHeight;
	private int verticalOffset;
	private final int textHeight;
	
	private Drawable drawable;
	private WeakReference<Drawable> drawableRef;
	/**
	 * @param emojiSize emoji显示大小
	 * @param textHeight 行高, 用于让emoji垂直居中
	 */
	public EmojiSpan(Context context, int resourceId, int emojiSize, int textHeight) {
		super(DynamicDrawableSpan.ALIGN_BASELINE);
		this.context = context;
		this.resourceId = resourceId;
		this.emojiSize = emojiSize;
		this.drawHeight = emojiSize;
		this.drawWidth = emojiSize;
		this.textHeight = textHeight;
	}
	
	@Override
	public Drawable getDrawable() {
		if(drawable == null) {
			try {
				drawable = BitmapUtils.getDrawableSafe(context, resourceId);
				
				
				drawHeight = emojiSize;
				// Keeps the aspect ratio: emojiSize 40 with a 64x32 image gives width 40*64/32 =
				// 80.
				drawWidth = drawHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
				// With textHeight 60 and drawHeight 40 the offset is 10, giving bounds from 10 to
				// 50.
				verticalOffset = (textHeight - drawHeight) / 2;
				drawable.setBounds(0, verticalOffset, drawWidth, verticalOffset + drawHeight);
			}catch(Exception exp) {	}
		}
		return drawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable b = getCachedDrawable();
		canvas.save();

		// Without baseline alignment the image's bottom sits on the line bottom.
		int transY = bottom - b.getBounds().bottom;
		// The constructor always passes ALIGN_BASELINE, so this centring branch is the one taken.
		if (mVerticalAlignment == ALIGN_BASELINE) {
			// Subtracting verticalOffset cancels the offset built into the bounds. With top 0,
			// bottom 60 and height 40: 0+30-20-10 = 0, so the bounds 10..50 end up centred in the
			// 60-pixel line.
			transY = top + (bottom - top) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2
					- verticalOffset;
		}

		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

	/**
	 * A live weak reference is reused; otherwise getDrawable returns the field-held instance and
	 * the reference is refreshed.
	 */
	private Drawable getCachedDrawable() {
	    WeakReference<Drawable> wr = drawableRef;
	    Drawable d = null;
	    
	    if (wr != null) {
	        d = wr.get();
	        if (d != null) {
	            return d;
	        }
	    }

	    d = getDrawable();
	    drawableRef = new WeakReference<Drawable>(d);

	    return d;
	}
}
