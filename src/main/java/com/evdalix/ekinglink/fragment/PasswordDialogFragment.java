package com.evdalix.ekinglink.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * "Forgot password" on the sign-in screen: the password can not be reset in the app, so this
 * tells the user to have it reset by the IT service desk (whose numbers the sign-in screen lists).
 */
public class PasswordDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("忘记密码")
                .setMessage("请联系IT服务台重置密码。")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
