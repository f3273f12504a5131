package com.drabera.sdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.async.AbstractAsyncCallback;
import com.drabera.sdk.core.error.SdkErrorCode;

/**
 * Base of the SDK's verification pages: inflates getLayoutRes into mRootView and offers the wait
 * dialog, messages and leaving the page.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected View mRootView;
    protected LoadingDialog mLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mLoadingDialog = new LoadingDialog(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutRes(), container, false);
        return mRootView;
    }

    protected abstract int getLayoutRes();

    protected void showDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showMessage(String message) {
        if (mContext != null && message != null && message.length() > 0) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void finishPage() {
        dismissDialog();
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Verification of the given type (Constants.TYPE_MFA or TYPE_SSO) runs in the verification app
     * (Constants.PACKAGE_NAME), which must be installed in at least version
     * SSOVERSIONCODE_THRESHOLD. Otherwise the waiting caller gets APP_NOT_FOUND and the page
     * closes.
     */
    protected boolean checkEnabled(String type) {
        boolean installed = false;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(Constants.PACKAGE_NAME, 0);
            installed = info.versionCode >= Constants.SSOVERSIONCODE_THRESHOLD;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            return true;
        }
        AbstractAsyncCallback callback;
        if (Constants.TYPE_SSO.equals(type)) {
            callback = Constants.ssoLoginCallback;
            Constants.ssoLoginCallback = null;
        } else {
            callback = Constants.loginCallback;
            Constants.loginCallback = null;
        }
        finishPage();
        if (callback != null) {
            callback.onFail(SdkErrorCode.APP_NOT_FOUND);
        }
        return false;
    }
}
