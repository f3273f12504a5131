/*
 * Converts between emotion key text and inline icons. A single instance, built from the
 * application context, loads three size-scaled copies of one layer-list drawable, collects four
 * key blocks from string arrays, maps every key to a layer index and compiles one alternation
 * pattern over all keys. convertText and convertSpannable turn key matches into ImageSpans,
 * insertKey writes the key for a grid position at the cursor, and deleteKey removes a whole key or
 * one character behind the cursor. initSizes must run before the key loop, since getEmotionCount
 * reads the first layer drawable.
 */
package com.evdalix.ekinglink.widget.emotion_hw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.DensityUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionManager {

    private HashMap<String, Integer> keyIndex;
    private final List<String> keys = new ArrayList<>();
    private Pattern pattern;

    public final int maxKeyLength;
    private Context context = null;

    private List<LayerDrawable> layerDrawables = new ArrayList<>();

    private static EmotionManager instance;
    /**
     * Pixel sizes: index 0 small, 1 medium, 2 grid cell; index i also selects the i-th entry of
     * layerDrawables.
     */
    private static final int[] sizes = new int[3];
    private Drawable deleteDrawable;

    private EmotionManager(Context context) {
        this.context = context;
        initSizes();
        loadKeys();
        int length = keys.size();
        keyIndex = new HashMap<>(length * 2);
        int maxLength = 0;
        StringBuilder patternBuilder = new StringBuilder(length * 6);
        patternBuilder.append('(');
        for (int i = 0; i < length; i++) {
            String key = keys.get(i);
            if (key.length() > maxLength) {
                maxLength = key.length();
            }
            // The modulo maps the same slot in every key block to one layer index. This holds only
            // while each key array has exactly getEmotionCount() entries.
            keyIndex.put(key, i % getEmotionCount());
            patternBuilder.append(Pattern.quote(key)).append('|');
        }
        // Adds two to the longest key, which already includes its brackets or spaces, so a longest
        // key of "[smile]" (7 chars) gives 9. deleteKey uses it as its look-back window and
        // FaceInput as its insert allowance.
        maxKeyLength = "[".length() + maxLength + "]".length();
        // Replaces the trailing '|' with ')'. With no keys the builder holds only "(", it becomes
        // ")", and Pattern.compile throws PatternSyntaxException.
        patternBuilder.replace(patternBuilder.length() - 1, patternBuilder.length(), ")");
        pattern = Pattern.compile(patternBuilder.toString());
    }

    /**
     * Key order fixes positions: the English bracketed block, the Chinese bracketed block, then
     * each GSMA key padded with one space on each side, then the same GSMA keys bare. getKey and
     * the modulo in the constructor rely on this order.
     */
    private void loadKeys() {
        String[] enKey = context.getResources().getStringArray(R.array.face_key_en);
        for (String t : enKey) {
            keys.add("["
                    + t.trim()
                    + "]");
        }

        String[] zhKey = context.getResources().getStringArray(R.array.face_key_zh);
        for (String t : zhKey) {
            keys.add("["
                    + t.trim()
                    + "]");
        }
        String[] gsma = context.getResources().getStringArray(R.array.face_key_gsma);
        for (String t : gsma) {
            keys.add(" " + t.trim() + " ");
        }
        for (String t : gsma) {
            keys.add(t.trim());
        }

    }

    /**
     * The first call fixes the instance with the application context; later calls ignore their
     * argument and return that instance.
     */
    public static EmotionManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Number of emotion icons
     */
    public int getEmotionCount() {
        return getLayerDrawable(0).getNumberOfLayers();
    }

    /**
     * 返回key
     */
    public String getKey(int position) {
        // Valid positions are 0 to getEmotionCount()-1. The key returned depends on the current
        // default language, read on every call.
        if (position < 0 || position >= getEmotionCount()) {
            return null;
        }
        // getLocaleType yields 1 or 2. With 60 emotions, position 5 returns keys[5] for English
        // and keys[65] for Chinese.
        switch (getLocaleType()) {
            case 0:
                position += 2 * getEmotionCount();
                break;
            case 1: //  en
                break;
            case 2: //  zh
                position += getEmotionCount();
                break;
        }
        return keys.get(position);
    }

    private int getLocaleType() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            return 2;
        } else {
            return 1;
        }
    }


    /**
     * Get the delete button icon
     */
    public Drawable getDeleteDrawable() {
        return deleteDrawable;
    }

    /**
     * Grid item height in pixels
     */
    public int getItemHeight() {
        return sizes[2];
    }

    /**
     * Reads from the 40 dp copy, clamps end to getEmotionCount() and skips null layers, so
     * getDrawables(51, 68) with 60 emotions returns nine drawables.
     */
    public ArrayList<Drawable> getDrawables(int start, int end) {
        ArrayList<Drawable> emotions = new ArrayList<>();
        for (int i = start; i < end && i < getEmotionCount(); i++) {
            Drawable emotion = getLayerDrawable(2).getDrawable(i);
            if (emotion != null) {
                emotions.add(emotion);
            }
        }
        return emotions;
    }

    /**
     * Sets an ImageSpan on each key match inside text itself and returns that same object. Each
     * span uses the layer's own child drawable for that key. A size index outside 0 to 2 falls
     * back to 1.
     */
    private CharSequence replaceSpans(Spannable text, int size) {
        if (text == null) {
            return "";
        }
        if (size < 0 || size >= sizes.length) {
            size = 1;
        }
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            String group = m.group();
            Drawable drawable = getLayerDrawable(size).getDrawable(keyIndex.get(group));
            drawable.setVisible(true, true);
            ImageSpan imageSpan = new ImageSpan(drawable);
            int start = m.start();
            int end = m.end();
            // A key with one space on each side gets those spaces covered too: in "a [smile] b"
            // the match 2..9 widens to 1..10.
            if (hasSpaceAround(text.toString(), start, end)) {
                start -= " ".length();
                end += " ".length();
            }
            if (start >= 0 && end <= text.length()) {
                text.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    public CharSequence convertText(String text, boolean draftMode) {
        if (text == null) {
            return "";
        }
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        return convertSpannable(spannable, draftMode);
    }

    /**
     * In draft mode a new Spannable is built from the green draft label, one space and the text,
     * so callers must use the return value; otherwise the spans are set on the caller's Spannable.
     */
    public CharSequence convertSpannable(Spannable text, boolean draftMode) {
        if (text == null) {
            return "";
        }
        if (draftMode) {
            String draftText = context.getString(R.string.str_messaging_type_draft_with_bracket);
            text = Spannable.Factory.getInstance().newSpannable(draftText + " " + text);
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.grassgreen)), 0,
                    draftText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return replaceSpans(text, 1);
    }

    public boolean insertKey(Editable editable, int start, int position) {
        String key = getKey(position);
        if (key != null) {
            editable.insert(start, key);
            return true;
        }
        return false;
    }

    /**
     * Keeps the last key match in the window of at most maxKeyLength characters before end. If
     * that match ends exactly at end, the whole key is removed, otherwise one character before
     * end. With "hi[smile]", end 9 and maxKeyLength 9, the window is 0..9 and the match 2..9 is
     * deleted.
     */
    public void deleteKey(Editable editable, int end) {
        if (end <= 0) {
            return;
        }
        int start = (end > maxKeyLength) ? (end - maxKeyLength) : 0;
        CharSequence text = editable.subSequence(start, end);
        Matcher m = pattern.matcher(text);
        int matchStart = 0;
        int matchEnd = 0;
        while (m.find()) {
            matchStart = m.start();
            matchEnd = m.end();
        }
        if (matchEnd > 0){
            matchStart += start;
            matchEnd += start;
            if (matchEnd == end) {
                editable.delete(matchStart, matchEnd);
            } else {
                editable.delete(end - 1, end);
            }
        } else {
            editable.delete(end - 1, end);
        }
    }

    private boolean hasSpaceAround(String text, int start, int end) {
        if (text == null || " " == null) {
            return false;
        }
        if (start - " ".length() < 0 || end + " ".length() > text.length()) {
            return false;
        }
        String before = text.subSequence(start - " ".length(), start).toString();
        String after = text.subSequence(end, end + " ".length()).toString();
        return " ".equals(before) && " ".equals(after);
    }

    /**
     * Sets the pixel sizes for 20, 24 and 40 dp. Loads the face layer list once per size, with
     * every layer bounded to that square, and bounds the delete icon to the 40 dp size.
     */
    private void initSizes() {
        sizes[0] = DensityUtil2.dip2px(context, 20.0F);
        sizes[1] = DensityUtil2.dip2px(context, 24.0F);
        sizes[2] = DensityUtil2.dip2px(context, 40.0F);
        for (int i = 0; i < sizes.length; i++) {
            LayerDrawable layer = (LayerDrawable) BitmapUtils.getDrawableSafe(context, R.drawable.base_layerlist_001_face);
            for (int j = 0; j < layer.getNumberOfLayers(); j++) {
                layer.getDrawable(j).setBounds(0, 0, sizes[i], sizes[i]);
            }
            layerDrawables.add(layer);
        }
        deleteDrawable = BitmapUtils.getDrawableSafe(context, R.drawable.im_face_delete);
        deleteDrawable.setBounds(0, 0, sizes[2], sizes[2]);
    }

    private LayerDrawable getLayerDrawable(int size) {
        return layerDrawables.get(size);
    }
}
