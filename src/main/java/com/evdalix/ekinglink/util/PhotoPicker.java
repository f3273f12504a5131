/*
 * Lets the user pick an image from the gallery or take one with the camera through an action
 * sheet, and turns the result into a file path. The gallery choice starts ACTION_GET_CONTENT with
 * request code 901. The camera choice asks for the CAMERA permission, then starts image capture
 * with code 902, writing into a new file under the external cache "Pic" directory. The activity's
 * result handling then calls back into this singleton: resolveImagePath fills imagePath from the
 * returned Uri, and the photoFile accessors need takePhoto or createPhotoFile to have run first,
 * since they dereference photoFile.
 */
package com.evdalix.ekinglink.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.widget.ActionSheet;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoPicker {
    public static PhotoPicker instance;
    public ActionSheet.ActionSheetBuilder actionSheet;
    public File photoFile;
    public String imagePath;
    /**
     * True from each showPickerWithCallback until an option is clicked; it decides whether
     * dismissing counts as a cancel.
     */
    private boolean cancelPending = true;


    public static PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    public void createPhotoFile(Context context) {
        FileUtil2.ensureDirectory(FileUtil2.getExternalCacheDir(context) + "/Pic");
        // Each call makes a new name from the current milliseconds, e.g.
        // ".../Pic/take_photo_<millis>.jpg". If createNewFile fails, the error is printed and
        // photoFile still points at the new path.
        photoFile = new File(FileUtil2.getExternalCacheDir(context) + "/Pic/take_photo_" + System.currentTimeMillis() + ".jpg");
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showPicker(Activity activity) {
        showPickerWithCallback(activity, null);
    }

    public void showPickerWithCallback(final Activity activity, final DismissCallback callback) {
        // The theme is set before the sheet is created so the sheet uses it.
        activity.setTheme(R.style.ActionSheetStyleIOS7);

        String[] items = new String[]{"相册", "拍照"};
        // An existing sheet is reused; dismissSheet clears the field, so the next show after a
        // dismiss builds a new one.
        if (actionSheet == null) {
            // The activity must be a FragmentActivity, or this cast throws ClassCastException.
            actionSheet = ActionSheet.create(activity, ((FragmentActivity) activity).getSupportFragmentManager());
        }

        // Reset on every show, so the callback's onCancel fires only when the sheet closes with no
        // option chosen.
        cancelPending = true;

        actionSheet.setCancelTitle(activity.getString(R.string.common_cancel))
                .setOtherTitles(items)
                .setCancelable(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                        switch (index) {
                            case 0:
                                cancelPending = false;
                                PhotoPicker.this.pickFromGallery(activity);
                                break;
                            case 1:
                                cancelPending = false;
                                AndPermission.with(activity).runtime().permission(Manifest.permission.CAMERA).
                                        onGranted(new Action<List<String>>() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                // The permission is checked again after the grant
                                                // callback; if it is still missing, the same toast
                                                // as for a denial is shown.
                                                if (AndPermission.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
                                                    PhotoPicker.this.takePhoto(activity);
                                                } else {
                                                    ToastHelper.getInstance().show(activity.getString(R.string.permission_miss_camarapermisson_photo));
                                                }
                                            }
                                        }).onDenied(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        ToastHelper.getInstance().show(activity.getString(R.string.permission_miss_camarapermisson_photo));
                                    }
                                }).start();
                                break;
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        // Clears the stored sheet before the callback runs.
                        PhotoPicker.this.dismissSheet();
                        if (null != callback && cancelPending) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Returns what ActionSheet.dismiss reports, or false when no sheet is held, and always leaves
     * actionSheet null.
     */
    public boolean dismissSheet() {
        if (actionSheet != null) {
            boolean dismiss = actionSheet.dismiss();
            actionSheet = null;
            return dismiss;
        } else {
            return false;
        }
    }

    public void takePhoto(Activity activity) {
        createPhotoFile(activity);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the picture into photoFile, so getPhotoFilePath gives the result
        // once request 902 returns.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(takePhotoIntent, 902);
    }

    /**
     * Logs and returns the capture path; it throws if no photo file has been created yet.
     */
    public String preparePhotoPath() {
        Logger2.debug(photoFile.getPath());
        return photoFile.getPath();
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPhotoFilePath() {
        return photoFile.getPath();
    }

    /**
     * A new path beside the camera file for an edited (cropped or scaled) copy of the picture.
     */
    public String getOutputImagePath() {
        // For example, photoFile ".../Pic/take_photo_1.jpg" gives ".../Pic/output_<millis>.jpg", a
        // new name on each call.
        return photoFile.getParent() + "/output_" + System.currentTimeMillis() + ".jpg";
    }

    public void pickFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 901);
    }

    /**
     * The Uri returned by resolveUri is discarded; the result comes through the imagePath field
     * that resolveUri sets.
     */
    public String resolveImagePath(Activity activity, Uri uri) {
        resolveUri(activity, uri);
        return imagePath;
    }

    private Uri resolveUri(Activity activity, Uri uri) {
        // Before KitKat the Uri is queried directly; from KitKat on, media-provider document Uris
        // are first mapped through their document id.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (!isKitKat) {
            imagePath = getRealPath(activity, uri);
            return uri;
        }

        if (isMediaDocument(uri)) {
            String filepath = getDocumentPath(activity, uri);
            if (null != filepath) {
                File f = new File(filepath);
                imagePath = f.getPath();
                return Uri.fromFile(f);
            } else {
                imagePath = getRealPath(activity, uri);
                return uri;
            }
        } else {
            imagePath = getRealPath(activity, uri);
            return uri;
        }
    }

    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @TargetApi(19)
    private String getDocumentPath(Context context, Uri uri) {
        // A media document id has the form "type:id", e.g. "image:42" gives type "image" and row
        // "42".
        String wholeID = DocumentsContract.getDocumentId(uri);
        // Split at colon, use second item in the array
        String[] splits = wholeID.split(":");
        // Only the "image" type maps to a table; any other type returns null, so resolveUri falls
        // back to getRealPath.
        Uri contentUri = mediaUriForType(splits[0]);
        if (contentUri == null) {
            return null;
        }
        String selection = "_id=?";
        String[] selectionArgs = new String[]{splits[1]};
        return queryDataColumn(context, contentUri, selection, selectionArgs);
    }

    /**
     * Returns the "_data" column of the first matching row, or null when the query yields no
     * cursor or no rows; the cursor is closed in every case.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private Uri mediaUriForType(String type) {
        if ("image".equals(type)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return null;
    }

    public String getRealPath(Activity activity, Uri uri) {
        // uri.getPath() is the fallback result, returned when the query gives no cursor or throws.
        String img_path = uri.getPath();
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery hands the cursor to the activity to manage, so it is not closed here.
            Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                img_path = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img_path;
    }

    public Bitmap decodeBitmap(String imagePath) {
        // Null or empty paths return null without touching the file system.
        if (TextUtils.isEmpty(imagePath)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the full-size bitmap, not just its bounds; decodeFile returns null if the file
        // cannot be decoded.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }


    /**
     * Called from onDismiss only when the sheet closes without the gallery or camera option being
     * chosen.
     */
    public interface DismissCallback {
        void onCancel();
    }

}
