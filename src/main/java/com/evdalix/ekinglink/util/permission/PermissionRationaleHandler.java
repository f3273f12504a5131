package com.evdalix.ekinglink.util.permission;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * Shows nothing; it calls executor.execute() straight away for every permission list.
 */
public class PermissionRationaleHandler implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        executor.execute();
    }

}
