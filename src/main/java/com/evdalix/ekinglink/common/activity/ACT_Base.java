/*
 * Base activity that loads a shared shell layout with a title bar and a content container, looks
 * up the title-bar views, then inflates the subclass layout into the container. onCreate drives
 * the subclass hooks in a fixed order: inflateContent, then onContentViewReady with the result.
 * The ready flag then lets the first onResume after creation call loadData and bindListeners once,
 * so later resumes do not reload. A back press first closes a shown hover on a MyBlurLayout root
 * before falling through to normal back handling.
 */
package com.evdalix.ekinglink.common.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;

public abstract class ACT_Base extends ACT_BaseRecord {

    public LinearLayout  titleLeftLayout;
    public LinearLayout  titleRightLayout;
    public TextView      titleText;
    public ImageView     titleLeftImage;
    public ImageView     titleRightImage;
    public View          titleRoot;
    public TextView      titleLeftText;
    public TextView      titleRightText;
    public TextView      titleRightText2;
    public ImageView     titleRightImage2;
    public View          baseRoot;
    public View          contentContainer;
    public View          contentView;

    protected boolean ready = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below; a subclass overriding getBaseLayoutId must
        // supply these ids, since findViewById returns null for any id the layout lacks.
        setContentView(getBaseLayoutId());
        try {
            baseRoot = findViewById(R.id.layout_base_root);
            titleRoot = findViewById(R.id.layout_title_root);
            contentContainer = findViewById(R.id.layout_content);

            titleText = (TextView) findViewById(R.id.text_title);
            titleLeftText = (TextView) findViewById(R.id.text_title_left);
            titleRightText = (TextView) findViewById(R.id.text_title_right);
            titleRightText2 = (TextView) findViewById(R.id.text_title_right2);

            titleLeftImage = (ImageView) findViewById(R.id.image_title_left);
            titleRightImage = (ImageView) findViewById(R.id.image_title_right);
            titleRightImage2 = (ImageView) findViewById(R.id.image_title_right2);

            titleLeftLayout = (LinearLayout) findViewById(R.id.layout_title_left);
            titleRightLayout = (LinearLayout) findViewById(R.id.layout_title_right);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Inflation and onContentViewReady both happen inside onCreate, so subclasses can look up
        // their views before the first onResume reaches loadData.
        inflateContent();
        onContentViewReady(contentView);

        // Set only once the content is ready; onResume consumes it, so loadData and bindListeners
        // run on the first resume after each creation, not on every return to the screen.
        ready = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ready) {
            loadData();
            bindListeners();
            ready = false;
        }
    }

    protected abstract int getContentLayoutId();

    protected abstract void onContentViewReady(View contentView);

    protected abstract void loadData();

    protected abstract void bindListeners();

    /**
     * Overridable shell layout; the lookups above and inflateContent expect it to contain
     * layout_content and the title ids.
     */
    protected int getBaseLayoutId() {
        return R.layout.ui_base;
    }

    public void onSwipeEnabledChanged(boolean enabled) {
    }

    /**
     * 根布局为MyBlurLayout时返回它，否则返回null
     */
    public MyBlurLayout getBlurLayout() {
        if (baseRoot != null && baseRoot instanceof MyBlurLayout) {
            return (MyBlurLayout) baseRoot;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the hover when its status is APPEARED; only otherwise does the
        // activity handle back normally.
        if (baseRoot != null && baseRoot instanceof MyBlurLayout &&
            ((MyBlurLayout) baseRoot).getHoverStatus() == MyBlurLayout.HoverStatus.APPEARED) {
            ((MyBlurLayout) baseRoot).dismissHover();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Mirrors the title into the custom title bar, so the base layout must contain text_title
        // or this throws.
        titleText.setText(title);
    }

    private void inflateContent() {
        /**
         * 将contentView添加到父布局container中，如果有多个contentView需要添加到
         * 父布局的话，则需多次调用LayoutInflater中的inflate方法，
         * 此时addToRoot值应为true，否则父中只出现最后一个contentView。
         */
        if (getContentLayoutId() > 0) {
            contentView = LayoutInflater.from(ACT_Base.this).inflate(getContentLayoutId(), (ViewGroup) contentContainer);
        } else {
            contentView = contentContainer;
        }
    }

    protected void setTitleBarVisible(boolean visible) {
        if (visible) {
            titleRoot.setVisibility(View.VISIBLE);
        } else {
            titleRoot.setVisibility(View.GONE);
        }
    }

    public View getContentView() {
        return contentView;
    }
}
