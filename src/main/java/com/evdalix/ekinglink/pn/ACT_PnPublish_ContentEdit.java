/*
 * Lets the user edit the notice content in a single text field and returns it to the caller. The
 * starting text comes in, and the result goes out, under the same "CONTENT_KEY" extra. The confirm
 * action sets RESULT_OK with the edited text and finishes. The back button leaves through
 * onBackPressed without setting a result here, so the caller's RESULT_OK check skips it.
 */
package com.evdalix.ekinglink.pn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evdalix.cordova.nav.TransitionStarter;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;

public class ACT_PnPublish_ContentEdit extends ACT_Base implements View.OnClickListener {

    EditText contentEdit;

    private String content = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pn_publish_content_edit;
    }

    /**
     * The title parameter carries the content to edit. It is stored under "CONTENT_KEY", the key
     * that loadData reads.
     */
    public static void start(Activity context, String title, int reqcode) {
        Intent intent = new Intent(context, ACT_PnPublish_ContentEdit.class);
        intent.putExtra("CONTENT_KEY", title);
        TransitionStarter.startForResult(context, intent, reqcode);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getString(R.string.pn_publish_content_edit));
        contentEdit = (EditText) findViewById(R.id.et_pn_publish_content);
        titleRightText.setText(getString(R.string.common_sure));
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        // May be null if the extra is absent; the caller turns a null result back into "".
        content = getIntent().getStringExtra("CONTENT_KEY");
        contentEdit.setText(content);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (titleRightText == v) {
            // Returns the text exactly as typed, with no trimming. Blank content is rejected later
            // by the publish screen.
            content = contentEdit.getText().toString();
            Intent data = new Intent();
            data.putExtra("CONTENT_KEY", content);
            setResult(RESULT_OK, data);
            finish();
        } else if (titleLeftLayout == v) {
            onBackPressed();
        }
    }
}
