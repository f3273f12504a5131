/*
 * Pulls a separate header view and this ScrollView's first child down with direct layout calls
 * when the user drags past the top, then springs both back on release. Touch-down records the
 * header bounds. Moves that are mostly vertical and longer than 10 px go to handleMove, which
 * picks a direction, clamps the distance and lays out the content at half the finger distance and
 * the header at a quarter. Touch-up animates both back to their saved bounds and calls
 * OnTurnListener if the header moved more than 100 px. setHeader must be called before touches
 * arrive once a content child exists, because the touch code dereferences header.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.evdalix.ekinglink.R;

/**
 * 下拉滚动布局，区别在于当下拉时，不是设置ScrollView的scrollby等，
 * 而是通过设置layout，类似于一个Framelayout，不同的只是在滚动时，Header是跟着滚动下去了
 */
public class PullScrollView extends ScrollView {

    /**
     * Read in px from psv_offsetBelow; handleMove lays out only while the content top stays at or
     * above the header bottom minus this value.
     */
    private int bottomOffset; // 内容顶边相对header底边需保留的距离
    /**
     * Read in px from psv_offsetAbove; handleMove caps a downward deltaY at this value before
     * scaling it.
     */
    private int topOffset; // 最大下拉距离
    private View header; // HeaderView
    private View content; // ContentView
    private int initTop; // 原始下拉顶边top
    private int initBottom; // 原始下拉底边bottom
    private int curTop, curBottom; // 下拉时顶边和底边
    /**
     * Holds the content bounds from before the pull. An empty rect means no pull layout is in
     * progress, and canRelease depends on that.
     */
    private Rect originalRect = new Rect(); // ContentView的范围
    private PointF startPoint = new PointF(); // 触摸起始点
    private boolean pulling = false; // 是否手指正在拖动
    /**
     * Set when scrolling reaches 0. handleMove clears it after rebasing startPoint.y, so the pull
     * is measured from where the top was reached, not from the original touch-down.
     */
    private boolean atTop = false; // 是否ScrollView滚动到头
    private OnTurnListener onTurnListener; // 下拉足够距离后的监听
    private PullDirection direction = PullDirection.NORMAL;

    public PullScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOverScrollMode(OVER_SCROLL_NEVER);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PullScrollView);
            if (ta != null) {
                // A missing attribute leaves -1.
                topOffset = (int) ta.getDimension(R.styleable.PullScrollView_psv_offsetAbove, -1);
                bottomOffset = (int) ta.getDimension(R.styleable.PullScrollView_psv_offsetBelow, -1);
                ta.recycle();
            }
        }
    }

    /**
     * 设置HeaderView，注意在拖动时HeaderView不能够是gone状态，也不
     * 能在ScrollView中设置一个透明度为0，因为透明度不影响点击时间，
     * 一旦点击就会进一步计算布局，发现被重叠在ContentView下，view的
     * click事件就变成了ContentView的clcik事件，导致和DragView的click
     * 事件冲突，而禁止事件向下传递，又导致ContentView的事件是无效的，
     * 使得后续用户的所有其他操作都没反映
     *
     * @param headerView
     */
    public void setHeader(View headerView) {
        this.header = headerView;
    }

    /**
     * 设置下拉足够距离后的监听
     *
     * @param turnListener
     */
    public void setOnTurnListener(OnTurnListener turnListener) {
        this.onTurnListener = turnListener;
    }

    @Override
    protected void onFinishInflate() {
        // 初始化content view, 获得scroller第一个子entity就是content view
        if (getChildCount() > 0) {
            // Only the first child is treated as content; with no child, content stays null and
            // onTouchEvent falls back to plain ScrollView handling.
            content = getChildAt(0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getScrollY() == 0) { // 滚动到最顶部
            atTop = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null != content) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startPoint.set(ev.getX(), ev.getY());
                    // The header bounds at touch-down are the rest position that resetPosition
                    // restores.
                    initTop = header.getTop();
                    initBottom = header.getBottom();
                    curTop = initTop;
                    curBottom = initBottom;
                    return super.onTouchEvent(ev);
                }
                case MotionEvent.ACTION_UP: {
                    // 手指松开，回滚
                    if (canRelease()) {
                        resetPosition();
                    }

                    // 已回到顶部时重置滚动方向
                    if (0 == getScrollY()) {
                        direction = PullDirection.NORMAL;
                    }
                    pulling = false;
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    float diffY = Math.abs(ev.getY() - startPoint.y);
                    float diffX = Math.abs(ev.getX() - startPoint.x);
                    // The 10 px threshold and the vertical-dominance check keep taps and sideways
                    // swipes from moving the layout; super is still called, so normal scrolling
                    // continues alongside.
                    if (diffY > 10 && diffY > diffX) {
                        // 停止当前动画，立即执行我们的动画
                        header.clearAnimation();
                        content.clearAnimation();
                        handleMove(ev);
                    }
                    return super.onTouchEvent(ev);
                }
                default:
                    // Other actions, such as cancel, are consumed by neither this view nor the
                    // ScrollView.
                    return false;
            }
        }
        // Reached only without a content child. An exception from the ScrollView's handler is
        // logged instead of thrown.
        boolean flag = pulling;
        if (!pulling) {
            try {
                flag = super.onTouchEvent(ev);
            } catch (Exception e) {
                Log.w("PullScrollView", e);
            }
        }
        return flag;
    }

    /**
     * 处理拖动
     *
     * @param ev
     */
    private void handleMove(MotionEvent ev) {
        // 首先判断拖动方向？这个方向怎么判断：当然根据移动距离，如果用户上下拖动
        // 则移动距离反映在ev的y轴上
        if (0 == getScrollY()) { // 只有在滚动到0的位置时才允许切换方向
            // Direction is picked again on every move made at scroll position 0; away from 0 it
            // stays fixed, so an upward scroll cannot turn into a pull mid-gesture.
            direction = PullDirection.NORMAL; // 重置方向
            if (atTop) { // 刚滚动到顶部时，以当前位置作为起点
                atTop = false;
                startPoint.y = ev.getY();
            }
        }

        float deltaY = ev.getY() - startPoint.y;
        if (deltaY < 0 && direction == PullDirection.NORMAL) { // 方向从原始方向切换
            direction = PullDirection.UP;
        } else if (deltaY > 0 && direction == PullDirection.NORMAL) {
            direction = PullDirection.DOWN;
        }

        if (direction == PullDirection.UP) {
            // 向上滚动
            if (deltaY >= 0) {
                deltaY = 0;
            }
            pulling = false; // 向上滚动一定不再处于拖动状态
        } else if (direction == PullDirection.DOWN) {

            // Pulling starts once the finger distance reaches the current scroll offset; at scroll
            // 0, any downward distance qualifies.
            if (getScrollY() <= deltaY) { // 起始在0，起始能滚到0
                pulling = true;
            }

            // 向下滚动
            if (deltaY < 0) {
                deltaY = 0;
            } else if (deltaY > topOffset) {
                deltaY = topOffset;
            }
        }

        if (pulling) {
            if (originalRect.isEmpty()) {
                // 这里使用rect是因为getLeft等找不到setLeft方法，没法恢复
                originalRect.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
            }

            // 按比例反映到layout中
            float factorY = 0.5f;
            // Example: a 200 px pull moves the header 200 * 0.5 * 0.5 = 50 px and the content 200
            // * 0.5 = 100 px, so the header moves half as far as the content.
            curTop = (int) (initTop + deltaY * factorY * 0.5f);
            curBottom = (int) (initBottom + deltaY * factorY * 0.5f);

            // 必须剩余可视部分高度(手指抬起后的刷新区域)，大于最小可视区域
            // 这里用bottomOffset来衡量最小可视区域边界
            int maxY = curBottom - bottomOffset;

            int originTop = (int) (originalRect.top + deltaY * factorY);
            int originBottom = (int) (originalRect.bottom + deltaY * factorY);

            // Example: if the header bottom is now 300 and bottomOffset is 50, the content top may
            // go to 250 at most; a move past that leaves both views where the previous move put
            // them.
            if (originTop <= maxY) {
                content.layout(originalRect.left, originTop, originalRect.right, originBottom);
                header.layout(header.getLeft(), curTop, header.getRight(), curBottom);
            }
        }

    }

    /**
     * 执行回弹动画
     */
    private void resetPosition() {
        // The header layout is reset at once while the animation starts at its dragged offset and
        // runs to zero, so it appears to slide back over 200 ms.
        TranslateAnimation anim = new TranslateAnimation(0, 0, Math.abs(initTop - curTop), 0);
        anim.setDuration(200);
        header.startAnimation(anim);
        header.layout(header.getLeft(), initTop, header.getRight(), initBottom);
        TranslateAnimation trans = new TranslateAnimation(0, 0, content.getTop(), originalRect.top);
        trans.setDuration(200);
        content.startAnimation(trans);
        content.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        // Emptying the rect ends the pull, so canRelease stays false until the next pull records
        // bounds again.
        originalRect.setEmpty();

        // 下拉超过100像素时通知监听
        if (curTop > initTop + 100) {
            if (null != onTurnListener) {
                onTurnListener.onTurn();
            }
        }
    }

    /**
     * 是否需要重置位置，即回弹
     *
     * @return
     */
    private boolean canRelease() {
        // Springs back only after handleMove laid out the views; a plain scroll leaves the rect
        // empty.
        return !originalRect.isEmpty() && pulling;
    }

    /**
     * 下拉足够距离后的监听
     */
    public interface OnTurnListener {
        void onTurn();
    }

    private enum PullDirection {
        UP,
        DOWN,
        NORMAL
    }
}
