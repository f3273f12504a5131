/*
 * Builds and sends a notice publish request made of a title, content text, target departments and
 * an optional image. Target departments come back from a picker launched with request code 1033.
 * The content is edited on a separate screen started with request code 1034. A picked image
 * arrives under request code 901 and is scaled before being kept. onActivityResult stores these
 * results in fields that onClick reads when the publish action is tapped. The outcome arrives as
 * an "ACTION_PNPUBLISH" response event, which closes the screen on success.
 */
package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.cordova.nav.TransitionStarter;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.event.ResponseEvent;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.PhotoPicker;
import com.evdalix.ekinglink.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ACT_PnPublish extends ACT_Base implements View.OnClickListener {
    View organLayout;
    TextView organText;
    View addImageLayout;
    View defaultImageLayout;
    View userImageLayout;
    View userImageCheck;
    View defaultImageCheck;
    ImageView userImage;
    EditText titleEdit;
    TextView contentText;
    View showAllLine;
    View showAllView;

    private PhotoPicker imageHelper;
    /**
     * Holds the scaled user image. It stays null until an image is picked, which hides the
     * user-image choice.
     */
    private Bitmap bitmap;
    /**
     * Replaced as a whole on every picker result, and fed back to the picker as its preselection.
     */
    private List<DepartmentNode> selectedOrgans = new ArrayList<>();

    private String imageExtension = "";
    /**
     * true sends no image. false sends the picked bitmap, but only if one exists.
     */
    private boolean useDefaultImage = true;
    private String pnId = "";
    /**
     * Kept as "" rather than null so the emptiness checks in onClick and refreshContent can run on
     * it directly.
     */
    private String content = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pn_publish;
    }

    public static void start(Context context, String pnId) {
        Intent intent = new Intent(context, ACT_PnPublish.class);
        intent.putExtra("PNID_KEY", pnId);
        TransitionStarter.start(context, intent);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        pnId = getIntent().getStringExtra("PNID_KEY");
        setTitle(getString(R.string.pn_publish));

        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(getString(R.string.pn_publish_action));

        organLayout = findViewById(R.id.ll_pn_publish_target);
        organText = (TextView) findViewById(R.id.tv_pn_publish_target);
        addImageLayout = findViewById(R.id.fl_pn_image_add);
        defaultImageLayout = findViewById(R.id.fl_pn_default_image);
        userImageLayout = findViewById(R.id.fl_pn_user_image);
        userImageCheck = findViewById(R.id.iv_pn_user_image_check);
        defaultImageCheck = findViewById(R.id.iv_pn_default_image_check);
        userImage = (ImageView) findViewById(R.id.iv_pn_user_image);
        titleEdit = (EditText) findViewById(R.id.et_pn_publish_title);
        contentText = (TextView) findViewById(R.id.tv_pn_publish_content);
        showAllLine = findViewById(R.id.view_showall_line);
        showAllView = findViewById(R.id.tv_showall);
    }

    @Override
    protected void loadData() {
        // refreshContent runs here with empty content, which hides the show-all row until text
        // exists.
        imageHelper = PhotoPicker.getInstance();
        refreshContent();
        MessageActions.getFlux(this).setKeepRegistered(true);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        organLayout.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        defaultImageLayout.setOnClickListener(this);
        userImageLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        contentText.setOnClickListener(this);
        showAllView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and editors leave all earlier choices unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1033: {
                // Cleared before reading, so picking again replaces the targets instead of adding
                // to them. A null list leaves no targets.
                selectedOrgans.clear();

                List<PickerIntents.PickerItem> list = PickerIntents.takePickedItems();
                if (list != null) {
                    for (PickerIntents.PickerItem item : list) {
                        // Only profile-type items carry a department node, so other picked items
                        // are dropped.
                        if (PickerIntents.isProfileItem(item)) {
                            selectedOrgans.add(((PickerIntents.ProfileUserItem) item).getDepartmentNode());
                        }
                    }
                }

                refreshOrganText();
                break;
            }
            case 901: {
                Uri uri = data.getData();
                String fileUri = imageHelper.resolveImagePath(ACT_PnPublish.this, uri);
                Bitmap localBitmap = imageHelper.decodeBitmap(fileUri);
                // Only the file extension is kept; it later chooses the encoding type.
                imageExtension = FileUtil2.getFileExtension(fileUri);
                bitmap = BitmapUtils.scaleBitmap(localBitmap, 1280.0, 1280.0);
                // A newly picked image becomes the selected one automatically.
                useDefaultImage = false;
                refreshImageState();
                break;
            }
            case 1034: { //for publish content
                content = (data.getStringExtra("CONTENT_KEY"));
                if (content == null) {
                    content = "";
                }
                refreshContent();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reopens the department picker with the current selection included and search hidden. Its
        // result returns under request code 1033.
        if (v == organLayout) {
            PickerIntents.PickerBuilder builder = PickerIntents.builder()
                    .setTitle(getString(R.string.picker_choose_label))
                    .setShowDept();
            builder.setHideSearch();
            builder.addIncludeDepartments(selectedOrgans);
            builder.startPicker(this, 1033);
        } else if (addImageLayout == v) {
            pickImage();
        } else if (userImageLayout == v) {
            // Tapping the already-selected option does nothing, so the views are only refreshed on
            // a real change.
            if (useDefaultImage) {
                useDefaultImage = false;
                refreshImageState();
            }
        } else if (defaultImageLayout == v) {
            if (!useDefaultImage) {
                useDefaultImage = true;
                refreshImageState();
            }
        } else if (titleRightText == v) {
            String title = titleEdit.getText().toString();
            // A title made only of spaces counts as empty. Title, content and departments are
            // checked in that order, and only the first failure is shown.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
                ToastHelper.getInstance().show(getString(R.string.pn_publish_title_empty));
                return;
            }
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                ToastHelper.getInstance().show(getString(R.string.pn_publish_content_empty));
                return;
            }
            if (selectedOrgans.isEmpty()) {
                ToastHelper.getInstance().show(getString(R.string.pn_publish_organ_empty));
                return;
            }

            String organStr = "";
            for (DepartmentNode organ : selectedOrgans) {
                // Department node ids are joined by commas, e.g. "A,B," becomes "A,B"; the
                // on-screen text uses titles instead.
                organStr += (organ.getNodeId() + ",");
            }
            // Drops the trailing comma. Because departments were checked above, the string is
            // never empty here.
            if (organStr.length() > 1) {
                organStr = organStr.substring(0, organStr.length() - 1);
            }
            String pnHead = "";
            String type = "";
            // The image is encoded only when the user image is selected and exists; otherwise
            // pnHead and type stay "".
            if (bitmap != null && !useDefaultImage) {
                // A png path gives an empty type and any other extension gives "jpg". The same
                // type goes both to the encoder and to the request.
                type = imageExtension.endsWith("png") ? "" : "jpg";
                try {
                    // Encodes the scaled bitmap at quality 90 into a Base64 string. The string is
                    // sent as pnHead.
                    pnHead = ImageUtils.bitmapToBase64Quality(bitmap, type, 90);
                } catch (Exception e) {
                    // publish without an image if encoding fails
                }
            }

            LoadingDialog.showDialog(this, getString(R.string.pn_publish_doing));
            LifecycleTracker.reportEvent("KEY_VTALKING_PUBLICATION", "");
            MessageActions.publishNotice(pnId, title, content, organStr, pnHead, type);
        } else if (contentText == v || showAllView == v) {
            // The editor is seeded with the current content. Its answer comes back in
            // onActivityResult under request code 1034.
            ACT_PnPublish_ContentEdit.start(this, content, 1034);
        }
    }

    /**
     * Shows department titles joined by commas. For example, titles "Sales" and "HR" become
     * "Sales,HR", and no departments give an empty label.
     */
    private void refreshOrganText() {
        StringBuilder buffer = new StringBuilder();
        for (DepartmentNode node : selectedOrgans) {
            buffer.append(node.getTitle()).append(",");
        }
        if (buffer.length() > 1)
            organText.setText(buffer.substring(0, buffer.length() - 1));
        else organText.setText("");
    }


    /**
     * The default check mark follows useDefaultImage, while the user-image tile and its check mark
     * are shown only once a bitmap exists.
     */
    private void refreshImageState() {
        defaultImageCheck.setVisibility(useDefaultImage ? View.VISIBLE : View.GONE);
        if (bitmap != null) {
            userImageLayout.setVisibility(View.VISIBLE);
            userImage.setImageBitmap(bitmap);
            userImageCheck.setVisibility(useDefaultImage ? View.GONE : View.VISIBLE);
        } else {
            userImageLayout.setVisibility(View.GONE);
        }
    }

    private void refreshContent() {
        contentText.setText(content);
        // Posted so the check runs after the TextView has laid out the new text; getLayout can
        // still be null before that.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Layout l = contentText.getLayout();
                    if (l != null) {
                        int lines = l.getLineCount();
                        if (lines > 0) {
                            // Ellipsis on the last visible line means the text was cut, so the
                            // show-all line and link are offered to open the full editor.
                            if (l.getEllipsisCount(lines - 1) > 0) {
                                showAllLine.setVisibility(View.VISIBLE);
                                showAllView.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    }

                    showAllLine.setVisibility(View.GONE);
                    showAllView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void pickImage() {
        imageHelper.pickFromGallery(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "EVENT_RESPONSE")
    public void onResponseEvent(ResponseEvent event) {
        String name = event.getName();
        switch (name) {
            case "ACTION_PNPUBLISH":
                // On success the screen closes. On failure it stays open with every input kept, so
                // publishing can be retried.
                if (event.getSimple()) {
                    LoadingDialog.dismiss();
                    ToastHelper.getInstance().show(getString(R.string.pn_publish_success));
                    finish();
                } else {
                    LoadingDialog.dismiss();
                    ToastHelper.getInstance().show(getString(R.string.pn_publish_fail));
                }
                break;
        }
    }
}
