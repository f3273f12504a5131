/*
 * Shows a group text passed in the intent, titled by the type extra, and lets the group creator
 * edit it and send it back. Non-creators get a read-only field and a hidden action button. For a
 * creator the field is enabled at once, and the button returns the trimmed text under
 * extra_str_group_detail with RESULT_OK.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;

/**
 * description ：Shows a group detail text, editable by the group creator
 */

public class ACT_GroupChatEdit extends ACT_Base implements View.OnClickListener {

    private EditText editText;
    private boolean isEditing = false;
    private boolean isCreator = false;

    @Override
    protected void onContentViewReady(View root) {
        editText = (EditText) root.findViewById(R.id.edit_group_detail);
        // Read-only by default; only loadData enables it, and only for a creator.
        editText.setEnabled(false);

        titleRightText.setText(getString(R.string.common_edit));
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        String groupDetail = intent.getStringExtra("extra_str_group_detail");
        String groupType = intent.getStringExtra("extra_str_group_detail_type");
        titleText.setText(groupType);
        editText.setText(groupDetail);

        isCreator = intent.getBooleanExtra("extra_is_group_creator", false);
        if (!isCreator) {
            // INVISIBLE hides the button but keeps its space in the title bar.
            titleRightText.setVisibility(View.INVISIBLE);
        } else {
            titleRightText.setText(getString(R.string.common_sure));
            editText.setEnabled(true);
            isEditing = true;
        }
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_group_edit;
    }

    @Override
    public void onClick(View v) {
        // The isCreator check ignores taps on the right area from non-creators, even though the
        // listener is attached for every user.
        if (v == titleRightLayout && isCreator) {
            if (isEditing) {
                Intent intent = new Intent(ACT_GroupChatEdit.this, ACT_GroupChatEdit.class);
                intent.putExtra("extra_str_group_detail", editText.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                titleText.setText(getString(R.string.common_edit));
                titleRightText.setText(getString(R.string.common_sure));
                editText.setEnabled(true);
                isEditing = true;
            }
        } else if (v == titleLeftLayout) {
            onBackPressed();
        }
    }
}
