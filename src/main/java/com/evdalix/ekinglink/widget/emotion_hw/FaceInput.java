/*
 * Emotion picker view that inflates a pager of grid pages, each with up to 17 emotions from the
 * shared EmotionManager plus a delete cell, and one page indicator per page. Tapping an emotion
 * either hands its drawable and key to the selection listener or inserts the key at the cursor of
 * the attached EditText. The delete cell removes a key or a character, and holding its button
 * repeats deletion every 100 ms through a handler. A text watcher on the EditText rebuilds the
 * emotion image spans after every edit.
 */
package com.evdalix.ekinglink.widget.emotion_hw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;

import java.util.List;

public class FaceInput extends LinearLayout {
    private Context context;

    /**
     * Bound to the thread that constructs the view; deleteRunnable posts itself back here.
     */
    private Handler handler = new Handler();

    private EmotionManager emotionManager;

    private GridView[] gridViews = null;

    private EditText editText;

    private ImageView[] pageIndicators;

    private int maxInputLength = -1;

    public interface OnFaceSelectedListener {
        /**
         * 表情选择过程回调
         *
         * @param face 表情图标
         * @param key  表情key
         */
        public void onFaceSelected(Drawable face, String key);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removes every ImageSpan, not only emotion ones, then re-scans the whole text.
            // Non-draft convertSpannable sets the spans on s itself, so its return value can be
            // ignored.
            ImageSpan[] emotionSpans = s.getSpans(0, s.length(), ImageSpan.class);
            for (ImageSpan emotionSpan : emotionSpans) {
                s.removeSpan(emotionSpan);
            }
            emotionManager.convertSpannable(s, false);
        }
    };

    /**
     * When non-null, taps go to this listener and the text field is not edited.
     */
    OnFaceSelectedListener emotionSelectListener = null;

    /**
     * Face gridview Item Adapter
     */
    private class FaceAdapter extends ArrayAdapter<Drawable> {
        /**
         * Cell height in pixels from EmotionManager.getItemHeight(), the 40 dp size.
         */
        private int itemHeight;
        private LayoutInflater inflater;

        public FaceAdapter(Context context, List<Drawable> items) {
            super(context, 0, items);
            inflater = LayoutInflater.from(context);
            itemHeight = emotionManager.getItemHeight();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.face_item, null);
                View faceText = view.findViewById(R.id.face_Text);
                // The delete button is wired only when the cell view is created for the last
                // position. The tag always holds the text view, so a reused view still finds it.
                if (position == getCount() - 1) {
                    faceText.setVisibility(View.GONE);
                    ImageButton btn = (ImageButton) view.findViewById(R.id.ibtn_del);
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // ACTION_DOWN starts deleteRunnable at once, and it re-posts itself
                            // every 100 ms; ACTION_UP or ACTION_CANCEL removes it, so deletion
                            // repeats while the button is held. Returning true consumes the whole
                            // gesture.
                            if (event.getAction() == MotionEvent.ACTION_UP
                                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                handler.removeCallbacks(deleteRunnable);
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                handler.post(deleteRunnable);
                            }

                            return true;
                        }
                    });
                }
                view.setTag(faceText);
            }


            TextView faceText = (TextView) view.getTag();
            faceText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,itemHeight));
            // Padding cells hold null, so they show no icon.
            faceText.setCompoundDrawables(getItem(position), null, null, null);
            return view;
        }
    }

    /**
     * Face Gridview item click listener
     */
    private class GridItemClickListener implements AdapterView.OnItemClickListener {
        private int position = 0;

        public GridItemClickListener(int gridviewIndex) {
            super();
            // Offset of this page's first emotion; the 17 must equal pageEmotionCount in
            // initPages.
            position = gridviewIndex * 17;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int gridItemIndex, long id) {

            int selection = editText.getSelectionStart();

            // Every page list ends with the delete drawable, so the last cell deletes instead of
            // inserting.
            if (gridItemIndex == parent.getCount() - 1) {
                //  最后一个显示删除的
                emotionManager.deleteKey(editText.getEditableText(), selection);
                return;
            }

            // Page 2, cell 3 gives index 37. Padding cells give an index at or past getEmotionCount(),
            // so getKey returns null and insertKey inserts nothing.
            int emotionIndex = position + gridItemIndex;

            if (emotionSelectListener != null) {
                //  通过回调返回到调用者处
                int emotionCount = emotionManager.getEmotionCount();
                // Indexes the full drawable list; a padding cell past the end yields a null face
                // and, from getKey, a null key.
                Drawable face = emotionIndex < emotionCount
                        ? emotionManager.getDrawables(0, emotionCount).get(emotionIndex) : null;

                String key = emotionManager.getKey(emotionIndex);

                emotionSelectListener.onFaceSelected(face, key);
                return;
            }

            // The limit check uses the longest possible key, not the chosen one. With a limit of
            // 100, 95 characters entered and maxKeyLength 9, 95 + 9 = 104 exceeds 100, so nothing
            // is inserted.
            Editable editable = editText.getEditableText();
            // 如果超出了最大长度那么不插入
            if (maxInputLength > 0 && editable.length() + emotionManager.maxKeyLength > maxInputLength) {
                return;
            }
            emotionManager.insertKey(editable, selection, emotionIndex);
        }
    }

    public FaceInput(Context context) {
        this(context, null);
    }

    public FaceInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initEmotions();
    }

    private void initEmotions() {
        emotionManager = EmotionManager.getInstance(context);
        initPages();
    }

    private void initPages() {

        LayoutInflater flater = LayoutInflater.from(context);
        View view = flater.inflate(R.layout.view_face_input, this, true);

        int emotionCount = emotionManager.getEmotionCount();

        // Ceiling division follows: 60 emotions give 60 / 17 = 3 full pages plus 9 left over, so 4
        // pages.
        int pageEmotionCount = 17;
        // gridviews count
        int pageCount = (emotionCount / pageEmotionCount);
        if (emotionCount % pageEmotionCount > 0) {
            pageCount++;
        }

        gridViews = new GridView[pageCount];
        pageIndicators = new ImageView[pageCount];

        Drawable drawable = emotionManager.getDeleteDrawable();
        // Layout页码
        LinearLayout navLayout = (LinearLayout) view.findViewById(R.id.face_page_num_layout);
        int navChildCount = navLayout.getChildCount();

        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            // Page building stops once the indicator layout has no child left for this page.
            if (pageIndex >= navChildCount) {
                break;
            }
            gridViews[pageIndex] = (GridView) flater.inflate(R.layout.face_gridview, null);
            gridViews[pageIndex].setNumColumns(6);
            int pageEmotionTotal = pageIndex * pageEmotionCount;
            List<Drawable> items = emotionManager.getDrawables(pageEmotionTotal, pageEmotionTotal + pageEmotionCount);
            // Pads to 17 with nulls and appends the delete drawable, making 18 cells, three rows
            // of six columns. A last page with 9 emotions gets 8 nulls.
            for (int item = items.size(); item < pageEmotionCount; item++) {
                items.add(null);
            }
            items.add(drawable);
            gridViews[pageIndex].setAdapter(new FaceAdapter(context, items));
            gridViews[pageIndex].setOnItemClickListener(new GridItemClickListener(pageIndex));
            pageIndicators[pageIndex] = (ImageView) navLayout.getChildAt(pageIndex);
            pageIndicators[pageIndex].setVisibility(View.VISIBLE);
        }

        initPager(view);

    }

    private void initPager(View view) {
        // 表情Pager
        ViewPager pager = (ViewPager) view.findViewById(R.id.addFaceView);
        // 设置ViewPager的适配器
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return gridViews.length;
            }

            // Each page object is its GridView, which isViewFromObject compares by identity.
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridViews[position]);
                return gridViews[position];
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // Level 2 marks the selected page's indicator and level 1 the others.
        pageIndicators[0].getDrawable().setLevel(2);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previous page so its indicator can be reset to level 1.
            int currentPage = 0;

            @Override
            public void onPageSelected(int pageIndex) {

                pageIndicators[currentPage].getDrawable().setLevel(1);
                pageIndicators[pageIndex].getDrawable().setLevel(2);
                currentPage = pageIndex;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    //  后退键（单个）
    private Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops repeating once the text is empty; otherwise deletes behind the cursor and
            // schedules itself again in 100 ms.
            if (editText.getText().length() == 0) {
                // EditText 为空时停止删除
                handler.removeCallbacks(deleteRunnable);
                return;
            }
            emotionManager.deleteKey(editText.getEditableText(), editText.getSelectionStart());
            handler.postDelayed(deleteRunnable, 100);
        }
    };

    /**
     * Checked only before inserting a key from the grid; zero or below, including the default -1,
     * disables the check.
     */
    public void setMaxInputLength(int max) {
        this.maxInputLength = max;
    }

    /**
     * The field the picker types into and deletes from; it must be set before a cell is tapped.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        // Each call adds the text watcher to the given field.
        editText.addTextChangedListener(textWatcher);
    }
}
