/*
 * Shows a list of names joined by a separator and, when they do not fit the view's measured width,
 * shortens them to the leading names followed by a total-count suffix. setData stores the names
 * and separator, and onMeasure records the width and reruns the fitting whenever that width
 * changes. No text is set until the first measure has given a positive width.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evdalix.ekinglink.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EtcTextView extends TextView {
    private List<String> names = new ArrayList();
    private String separator = "";

    private TextPaint textPaint;
    /**
     * Zero until the first measure with a positive width, and ellipsizeText does nothing while it
     * is zero.
     */
    private int lastWidth;

    public EtcTextView(Context context) {
        super(context);
        // Measuring uses the text size taken here.
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(this.getTextSize());
    }

    public EtcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(this.getTextSize());
    }

    public EtcTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(this.getTextSize());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        // Refitting only when the width changes avoids reworking the text on every measure pass.
        if(width > 0 && width != this.lastWidth) {
            this.lastWidth = width;
            this.ellipsizeText(this.names, this.separator);
        }

    }

    /**
     * When this is called before the first layout, only the data is stored, and the text appears
     * on the next onMeasure.
     */
    public void setData(List<String> names, String separator) {
        this.names = names;
        this.separator = separator;
        this.ellipsizeText(this.names, this.separator);
    }

    private void ellipsizeText(List<String> names, String separator) {
        int textWidth = this.lastWidth;
        if(textWidth > 0) {
            String joined = "";
            if(names.size() > 0) {
                Rect rect = new Rect();
                Iterator iterator = names.iterator();
                while(iterator.hasNext()) {
                    joined = joined + (String)iterator.next() + separator;
                }

                // Drops the separator that the join loop appended after the last name.
                String sample = joined.substring(0, joined.length() - separator.length());
                this.textPaint.getTextBounds(sample, 0, sample.length(), rect);
                // If the full joined text is narrower than the view, it is shown unchanged further
                // down, otherwise names are dropped.
                if(rect.width() >= textWidth) {
                    // suffix telling how many members there are in total
                    String memberSuffix;
                    try {
                        memberSuffix = this.getContext().getString(R.string.mt_show_membernum, Integer.valueOf(this.names.size()));
                    } catch (Exception e) {
                        // Used when the string resource lookup fails, and still includes the total
                        // name count.
                        memberSuffix = "\u2026\u7b49" + this.names.size() + "\u4eba";
                    }

                    String shown = "";
                    // Greedy fit: each name is added while the names so far plus this name plus
                    // the suffix still fit. For ["Ann","Bo","Cy"], if "Ann, Bo" plus the suffix
                    // fits but "Ann, Bo, Cy" plus the suffix does not, the view shows "Ann, Bo"
                    // and the suffix.
                    for(String name : names) {
                        String candidate;
                        if(TextUtils.isEmpty(shown)) {
                            candidate = shown + name + memberSuffix;
                        } else {
                            candidate = shown + separator + name + memberSuffix;
                        }

                        this.textPaint.getTextBounds(candidate, 0, candidate.length(), rect);
                        // The right edge of the bounds (left plus width) is compared, so any left
                        // bearing of the first glyph counts toward the space used.
                        if(rect.left + rect.width() < textWidth) {
                            if(TextUtils.isEmpty(shown)) {
                                shown = shown + name;
                            } else {
                                shown = shown + separator + name;
                            }
                            continue;
                        }

                        this.setText(shown + memberSuffix);
                        return;
                    }
                    return;
                }
                this.setText(sample);
            } else {
                // An empty name list clears the text.
                this.setText("");
            }

        }
    }
}
