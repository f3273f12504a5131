/*
 * Lets the user pick photos from device storage and returns their paths to the caller. onCreate
 * reads how many pictures may be picked, clears the selection list that PhotoSelectAdapter keeps
 * statically, binds the views and starts a background MediaStore scan. The scan builds one
 * FileInfo per folder holding JPEG or PNG images and makes the folder with the most images
 * current. A main-thread Handler then fills the grid and builds the folder popup. Choosing a
 * folder in the popup reloads the grid with that folder's images, newest first, and the confirm
 * button returns the selected paths under "extra_select_pic".
 */
package com.evdalix.ekinglink.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.PhotoSelectAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.DirectoryPopup;
import com.evdalix.ekinglink.widget.FileInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ACT_Choose_PhotoMain extends ACT_BaseRecord implements
        DirectoryPopup.OnDirSelectListener
{

    /**
     * 显示所有图片的GridView
     */
    private GridView gridView;
    /**
     * 图片适配器
     */
    private PhotoSelectAdapter imageAdapter;
    /**
     * 保存文件夹下面path路径下的所有图片名称
     */
    private List<String> fileNames;
    /**
     * 底部布局，点击弹出目录框
     */
    private RelativeLayout bottomLayout;
    /**
     * 显示当前目录名称
     */
    private TextView dirNameView;
    /**
     * 显示当前目录下的图片数量
     */
    private TextView totalCountView;
    /**
     * 可选择的图片数量
     */
    public static int selectCount;
    private int screenHeight;
    /**
     * 目录弹出框
     */
    private DirectoryPopup dirPopup;
    private TextView sureView;

    /**
     * 图片最多的目录中的图片数量
     */
    private int maxDirFileCount;

    private ProgressDialog progressDialog;
    /**
     * 已扫描过的图片目录，防止重复扫描
     */
    private HashSet<String> scannedDirPaths = new HashSet<String>();
    /**
     * 定义一个动态数组，存储图片所在目录的信息
     */
    private List<FileInfo> dirItems = new ArrayList<FileInfo>();
    /**
     * Sum of the image counts of every scanned folder, not just the current one, so folders
     * holding 10 and 4 images show "14张" at first.
     */
    int totalPicCount = 0;
    /**
     * A Handler made without a Looper binds to the thread that creates it, here the activity's
     * main thread, so handleMessage may touch views even though the scan thread sends the message.
     * It does not check msg.what.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();

            showCurrentDirImages();

            initDirPopup();

        }
    };

    /**
     * Shows the folder chosen by the scan, with its file names in the order File.list returns
     * them, unsorted, unlike onDirSelected.
     */
    private void showCurrentDirImages()
    {

        // currentDir stays null when the cursor is empty or when no folder counted more than zero
        // images, because maxDirFileCount starts at 0 and only a strictly larger count sets it.
        if (currentDir == null)
        {
            Toast.makeText(this.getApplicationContext(), "没有扫描到图片", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // 获取文件夹下面的所有图片
        fileNames = Arrays.asList(currentDir.list());

        imageAdapter = new PhotoSelectAdapter(
                this.getApplicationContext(), fileNames,
                R.layout.choose_grid_item, currentDir.getAbsolutePath());
        gridView.setAdapter(imageAdapter);

        totalCountView.setText(totalPicCount + "张");
    }

    /**
     * 初始化目录弹出框
     */
    private void initDirPopup()
    {
        // The popup fills the width and takes 70% of the screen height, so a 1920 px tall screen
        // gives 1344 px.
        dirPopup = new DirectoryPopup(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.7), dirItems, LayoutInflater.from(
                this.getApplicationContext()).inflate(
                R.layout.choose_list_dir, null));

        // Undoes the 0.7 dimming applied when the popup opens in bindPopupTrigger.
        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                // 设置背景颜色变亮
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        dirPopup.setOnDirSelectListener(this);
    }

    /**
     * 当前显示的图片目录
     */
    private File currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_activity_main);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        // Defaults to 1 when the caller gives no EXTRA_SELECT_PIC_COUNT.
        selectCount = getIntent().getIntExtra(
                "EXTRA_SELECT_PIC_COUNT", 1);
        // 清空集合
        PhotoSelectAdapter.selectedPaths.clear();
        initViews();
        scanImages();
        // Needs bottomLayout, which initViews assigns, so it must run after initViews.
        bindPopupTrigger();
    }

    private void scanImages()
    {

        // 1.判断sdcard是否存在
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            // Returns before any progress dialog or popup is made, so dirPopup stays null and the
            // bottom bar's click handler does nothing.
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 2.显示进度条
        progressDialog = ProgressDialog.show(this, null, "正在加载...");
        // The MediaStore query and the file counting run off the main thread, and results reach
        // the UI only through scanHandler.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // 获取手机中的所有图片
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = ACT_Choose_PhotoMain.this
                        .getContentResolver();
                // 只获取JPEG和PNG两类图片，不包含gif
                Cursor cursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? ",
                        new String[] { "image/jpeg", "image/png" },
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                Log.e("TAG", cursor.getCount() + "");

                String firstImage = null;
                while (cursor.moveToNext())
                {
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (firstImage == null)
                        firstImage = path;
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    // Only the first row seen for each folder creates a FileInfo. Because rows
                    // arrive newest first, that row is the folder's most recent image.
                    if (scannedDirPaths.contains(dirPath))
                    {
                        continue;
                    } else
                    {
                        scannedDirPaths.add(dirPath);
                    }
                    FileInfo mFileInfo = new FileInfo();
                    mFileInfo.setPath(dirPath);
                    // The folder's first image is stored by its full path, used as the folder cover.
                    mFileInfo.setFirstImagePath(path);

                    int picSize = 0;
                    try
                    {
                        // Counts image files on disk by a case-sensitive suffix, so "a.jpg" counts
                        // but "a.JPG" does not. If list returns null, the resulting
                        // NullPointerException is caught and picSize stays 0.
                        picSize = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir,
                                                  String filename)
                            {
                                if (filename.endsWith(".jpg")
                                        || filename.endsWith(".png")
                                        || filename.endsWith(".jpeg"))
                                {
                                    return true;
                                }
                                return false;
                            }
                        }).length;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    totalPicCount += picSize;

                    mFileInfo.setImageCount(picSize);
                    dirItems.add(mFileInfo);
                    // 记录图片最多的文件夹，作为初始显示的目录
                    if (picSize > maxDirFileCount)
                    {
                        maxDirFileCount = picSize;
                        currentDir = parentFile;
                    }
                }
                // 关闭游标
                cursor.close();
                // The de-duplication set is dropped once the scan has finished.
                scannedDirPaths = null;
                // 通知Handler扫描完成
                scanHandler.sendEmptyMessage(0x110);
            }
        }).start();
    }
    private void initViews()
    {
        gridView = (GridView) findViewById(R.id.id_gridView);

        dirNameView = (TextView) findViewById(R.id.id_choose_dir);
        totalCountView = (TextView) findViewById(R.id.id_total_count);
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        sureView = (TextView) findViewById(R.id.text_choose_sure);
        sureView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // An empty selection shows a toast and leaves the activity open.
                String[] selectedPaths = getSelectedPaths();
                if (selectedPaths != null && selectedPaths.length > 0)
                {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("extra_select_pic", getSelectedPaths());
                    ActivityNavigator.setResultAndFinish(ACT_Choose_PhotoMain.this, resultIntent);
                } else
                {
                    ToastHelper.getInstance().showToast("还未选择图片");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base handling, so the shared selection is emptied as the activity closes.
        PhotoSelectAdapter.selectedPaths.clear();
    }

    public String[] getSelectedPaths()
    {
        // Copies the shared list in its current order. A list of size 0 gives an empty array, not
        // null.
        String[] paths = new String[PhotoSelectAdapter.selectedPaths.size()];
        for (int i = 0; i < paths.length; i++)
        {
            paths[i] = PhotoSelectAdapter.selectedPaths.get(i);
        }
        return paths;
    }

    /**
     * Orders files newest modified first. With lastModified 100 and 200, compare returns 1, so the
     * 200 file sorts ahead.
     */
    private class FileTimeComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return compareModified((File)o1, (File)o2);
        }


        public int compareModified(File file1, File file2)
        {
            if(file1.lastModified() < file2.lastModified())
            {
                return 1;
            }
            if(file1.lastModified() > file2.lastModified())
            {
                return -1;
            }
            return 0;
        }
    }

    /**
     * 为底部的布局设置点击事件，弹出popupWindow
     */
    private void bindPopupTrigger()
    {
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The popup exists only once a scan has finished; without mounted storage none ran.
                if (dirPopup == null)
                {
                    return;
                }
                dirPopup.showAsDropDown(bottomLayout, 0, 0);
                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the activity window while the popup is open.
                lp.alpha = .7f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onDirSelected(FileInfo mFileInfo)
    {
        // Re-reads the chosen folder from disk rather than reusing the scan's results, filtering
        // by the same three suffixes.
        currentDir = new File(mFileInfo.getPath());
        //创造一个ArrayList用来存放File
        List<File> list = new ArrayList<File>();
        //把每个图片都加到一个ArrayList里
        File[] files = currentDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename)
            {
                if (filename.endsWith(".jpg")
                        || filename.endsWith(".png")
                        || filename.endsWith(".jpeg"))
                {
                    return true;
                }
                return false;
            }
        });
        // listFiles returns null for a path that is not a readable directory. The grid then shows
        // an empty list.
        if (files != null) {
            for (File f : files) {
                list.add(f);
            }
        }
        //按时间进行排序
        Collections.sort(list, new FileTimeComparator());
        //之后需要把图片名字存入ArrayList,所以创造一个ArrayList来存放排好序的文件名字
        List<String> fileNameList = new ArrayList<String>();
        for(int i = 0; i <list.size(); i++) {
            String name = list.get(i).getName();
            fileNameList.add(name);
        }
        imageAdapter = new PhotoSelectAdapter(
                getApplicationContext(), fileNameList,
                R.layout.choose_grid_item, currentDir.getAbsolutePath());
        // 设置更新后的adapter
        gridView.setAdapter(imageAdapter);
        // The count label uses the image count stored during the scan, not the size of the freshly
        // listed files.
        totalCountView.setText(mFileInfo.getImageCount() + "张");
        dirNameView.setText(mFileInfo.getFileName());
        // Dismissing fires the dismiss listener, which restores full window brightness.
        dirPopup.dismiss();
    }

}
