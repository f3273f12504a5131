/*
 * Draws a translucent mask over the whole view with see-through holes for the highlighted items,
 * and places each item's inflated layout by its margins. Item views are inflated during
 * construction: all of them at once, or only the current one in one-by-one mode. On every layout
 * pass the mask bitmap is rebuilt at the view's size, each item's shape is painted into a separate
 * hole bitmap, that bitmap is cut out of the mask, and the children's margins are applied again.
 * onDraw paints the mask first, so the children appear on top of it.
 */
package com.evdalix.ekinglink.widget.highlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evdalix.ekinglink.widget.highlight.HighLight;

import java.util.List;

public class HightLightView extends FrameLayout {
    private HighLight highLight;
    private LayoutInflater inflater;
    private Bitmap cacheBitmap;
    private Bitmap holeBitmap;
    private List<HighLight.HighLightInfo> items;
    private Paint paint;
    private static final PorterDuffXfermode dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * The constructor always overwrites this default.
     */
    private int maskColor = 0xCC000000;
    private HighLight.HighLightInfo currentItem;
    private final boolean showOneByOne;
    /**
     * -1 means no item has been shown yet; showNext moves it forward one item at a time.
     */
    private int currentIndex = -1;

    /**
     * @param context the context
     * @param highLight See {@link HighLight}.
     * @param maskColor The color to draw background.
     * @param items list of items. See {@link HighLight.HighLightInfo}
     * @param showOneByOne display the hight light item one by one.
     */
    public HightLightView(Context context, HighLight highLight, int maskColor, List<HighLight.HighLightInfo> items, boolean showOneByOne) {
        super(context);

        this.highLight = highLight;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.maskColor = maskColor;
        this.showOneByOne = showOneByOne;

        // Without this, a FrameLayout skips onDraw, and the mask would never be painted.
        setWillNotDraw(false);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Shows the first item, or all items, as soon as the view is built.
        showNext();
    }

    private void showNext() {
        if (showOneByOne) {
            // Starting from -1 with three items, neither of the first two branches matches, so the
            // index goes to 0. At index 2 the list is finished and the highlight is removed. With
            // an empty list, -1 equals size - 1, so remove() is called at once.
            if (currentIndex < -1 || currentIndex > items.size() - 1 ) {
                currentIndex = 0;
            } else if (currentIndex == items.size() - 1) {
                highLight.remove();
                return;
            } else {
                currentIndex++;
            }
            currentItem = items.get(currentIndex);
            // Only one item view is ever shown in this mode, which is why updateChildLayout can
            // read child 0.
            clearViews();
            addItemView(currentItem);
        } else {
            for (HighLight.HighLightInfo item : items) {
                addItemView(item);
            }
        }
    }

    private void clearViews() {
        removeAllViews();
    }

    private void addItemView(HighLight.HighLightInfo item) {
        // Passing this as the root without attaching it makes the inflater create
        // FrameLayout.LayoutParams from the item's XML, which buildLayoutParams casts.
        View viewForStub = this.inflater.inflate(item.layoutId, this, false);
        FrameLayout.LayoutParams lp = this.buildLayoutParams(viewForStub, item);
        if (lp == null) {
            return;
        }
        // Margins are cast to int, so any fraction is dropped.
        lp.leftMargin = (int) item.marginInfo.leftMargin;
        lp.topMargin = (int) item.marginInfo.topMargin;
        lp.rightMargin = (int) item.marginInfo.rightMargin;
        lp.bottomMargin = (int) item.marginInfo.bottomMargin;
        // A non-zero right or bottom margin anchors the view to that edge. For example, left 20,
        // right 0, bottom 40 gives LEFT|BOTTOM, so the view sits 40px above the bottom edge.
        if(lp.rightMargin != 0 ){
            lp.gravity = Gravity.RIGHT;
        }else {
            lp.gravity = Gravity.LEFT;
        }

        if(lp.bottomMargin != 0 ){
            lp.gravity |= Gravity.BOTTOM;
        }else {
            lp.gravity |= Gravity.TOP;
        }

        this.addView(viewForStub, lp);
    }

    /**
     * Runs after measuring, because the bitmaps take the measured size. Bitmap.createBitmap throws
     * if either side is 0. New bitmaps are created on every layout pass.
     */
    private void buildMaskBitmap() {
        this.cacheBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.drawColor(maskColor);

        // With DST_OUT, each pixel of the mask keeps alpha times one minus the hole's alpha.
        // Wherever the hole bitmap is opaque, the mask becomes clear.
        this.paint.setXfermode(dstOutXfermode);
        highLight.prepare();

        this.holeBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        // The holes match whatever item views showNext added: only the current item, or every
        // item.
        if (showOneByOne) {
            paintItem(currentItem);
        } else {
            for (HighLight.HighLightInfo item : items) {
                paintItem(item);
            }
        }

        canvas.drawBitmap(holeBitmap, 0, 0, paint);
    }

    private void paintItem(HighLight.HighLightInfo item) {
        // Each shape draws its own outline into the shared hole bitmap.
        item.shape.draw(holeBitmap, item);//painting
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever the mode, so the view fills what its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children must be laid out before the mask and margins are updated.
        this.buildMaskBitmap();//should call after view layout
        this.updateChildLayout();
    }

    /**
     * setLayoutParams asks for a new layout. The next pass then finds the margins unchanged, gets
     * null from buildLayoutParams, and stops, so the layout does not loop.
     */
    private void updateChildLayout() {
        if (showOneByOne) {
            View viewForStub = this.getChildAt(0);
            LayoutParams currentLayoutParams = buildLayoutParams(viewForStub, currentItem);
            if (currentLayoutParams == null) {
                return;
            }
            viewForStub.setLayoutParams(currentLayoutParams);
        } else {
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View viewForStub = this.getChildAt(i);
                // Child i is paired with items.get(i), so this depends on the children having been
                // added in item order.
                LayoutParams currentLayoutParams = buildLayoutParams(viewForStub, items.get(i));
                if (currentLayoutParams == null) {
                    continue;
                }
                viewForStub.setLayoutParams(currentLayoutParams);
            }
        }
    }

    /**
     * Returns null when the view already has the item's margins, meaning nothing needs to change.
     * Otherwise it updates the view's own params in place and returns them, using the same gravity
     * rules as addItemView.
     */
    private FrameLayout.LayoutParams buildLayoutParams(View view, HighLight.HighLightInfo item) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (
                lp.leftMargin == (int) item.marginInfo.leftMargin
                && lp.topMargin == (int) item.marginInfo.topMargin
                && lp.rightMargin == (int) item.marginInfo.rightMargin
                && lp.bottomMargin == (int) item.marginInfo.bottomMargin
        ) {
            //means don't update layout
            return null;
        }
        lp.leftMargin = (int) item.marginInfo.leftMargin;
        lp.topMargin = (int) item.marginInfo.topMargin;
        lp.rightMargin = (int) item.marginInfo.rightMargin;
        lp.bottomMargin = (int) item.marginInfo.bottomMargin;
        if(lp.rightMargin != 0 ){
            lp.gravity = Gravity.RIGHT;
        }else {
            lp.gravity = Gravity.LEFT;
        }

        if(lp.bottomMargin != 0 ){
            lp.gravity |= Gravity.BOTTOM;
        }else {
            lp.gravity |= Gravity.TOP;
        }
        return lp;
    }

    @Override protected void onDraw(Canvas canvas) {
        // The mask is drawn before super, and children are drawn afterwards in dispatchDraw, so
        // they stay visible above the mask.
        canvas.drawBitmap(cacheBitmap, 0.0f, 0.0f, null);
        super.onDraw(canvas);
    }
}
