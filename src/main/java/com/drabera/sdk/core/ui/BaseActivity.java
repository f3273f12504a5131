package com.drabera.sdk.core.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the SDK's screens: optional theme, content layout and window background.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getOverrideThemeRes();
        if (theme != -1) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        int layout = getLayoutRes();
        if (layout != -1) {
            setContentView(layout);
        }
        getWindow().setBackgroundDrawableResource(getBackgroundColorRes());
    }

    protected abstract int getBackgroundColorRes();

    /**
     * -1: no content view.
     */
    protected int getLayoutRes() {
        return -1;
    }

    /**
     * -1: keep the theme of the manifest.
     */
    protected int getOverrideThemeRes() {
        return -1;
    }

    protected void showTip(String message) {
        if (message != null && message.length() > 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
