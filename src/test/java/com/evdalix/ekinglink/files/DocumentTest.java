package com.evdalix.ekinglink.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drabera.file.activity.ACT_AttachFileList;
import com.drabera.file.activity.ACT_File;
import com.drabera.file.activity.ACT_FileShow;
import com.drabera.file.activity.ACT_HnaFiles;
import com.drabera.file.activity.ACT_PicShow;
import com.drabera.file.ui.TodayFile_DownloadActivity;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.Store;

/** Area I: one document (download, show, favourite) and its attachments. Signed in as zhangsan (data.json). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DocumentTest {
    @Rule
    public AppHost host = new AppHost();
    private final Files files = new Files(host);

    /** The file centre's first document (type 公文), opened from its row. */
    private Map<String, Object> openFirstDocument() {
        files.workTab();
        host.touch("文件");
        host.waitFor(ACT_HnaFiles.class);
        Map<String, Object> doc = null;
        for (Map<String, Object> d : files.docs("Doc")) if ("1".equals(Store.s(d, "DocTypeID"))) doc = d;
        host.waitForText(Store.s(doc, "Title"));
        host.tapText(Store.s(doc, "Title"));
        host.waitFor(TodayFile_DownloadActivity.class);
        return doc;
    }

    /** The first notice (通告), opened from its row. */
    private Map<String, Object> openFirstNotice() {
        files.workTab();
        host.touch("通告");
        host.waitFor(ACT_File.class);
        Map<String, Object> notice = files.docs("Notice").get(0);
        host.waitForText(Store.s(notice, "Title"));
        host.tapText(Store.s(notice, "Title"));
        host.waitFor(TodayFile_DownloadActivity.class);
        return notice;
    }

    /**
     * I3: a notice without page images comes in blocks (BL_GetXFileProperty, BL_GetXFileStreamByBlock) into the
     * file cache, whole, and is shown; the server counts it read.
     */
    @Test
    public void noticeDownloadsInBlocksAndShows() throws Exception {
        Map<String, Object> notice = openFirstNotice();
        TodayFile_DownloadActivity screen = host.waitFor(TodayFile_DownloadActivity.class);
        // the app reports the file complete (IsComplete) once its last block is written
        host.waitUntil("the file complete", () -> host.server().getReceived("BL_GetXFileStreamByBlock").stream()
                .anyMatch(r -> "true".equals(r.get("iscomplete"))) && !host.server().getReceived("BL_IsReadForFile").isEmpty());
        byte[] content = Store.s(notice, "_content").getBytes(StandardCharsets.UTF_8);
        int blockSize = Integer.parseInt(Store.s(host.server().getStore().map("app"), "FileBlockSize"));
        List<Map<String, String>> blocks = host.server().getReceived("BL_GetXFileStreamByBlock");
        assertTrue(blocks.toString(), blocks.size() >= (content.length + blockSize - 1) / blockSize);
        File cached = null;
        for (File f : new File(screen.getExternalCacheDir(), "FileCache").listFiles()) cached = f;
        assertEquals(Store.s(notice, "_content"), new String(java.nio.file.Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
        assertTrue(Store.arr(notice, "_readBy").contains(host.server().getReceived("BL_IsReadForFile").get(0).get("userid")));
    }

    /** I3: 取消 while a notice comes in blocks stops it: no block is asked for after the one on its way. */
    @Test
    public void cancelStopsTheBlockDownload() {
        host.server().getStore().map("app").put("FileBlockSize", "1");
        Map<String, Object> notice = openFirstNotice();
        TodayFile_DownloadActivity screen = host.waitFor(TodayFile_DownloadActivity.class);
        File cached = new File(new File(screen.getExternalCacheDir(), "FileCache"), Store.s(notice, "PaperId") + ".txt");
        host.waitUntil("a block written", () -> cached.length() > 0);
        long written = cached.length(); // one byte a block; the next block is on its way
        host.tapDialogButton(host.string(R.string.common_cancel));
        host.waitUntil("the block on its way written", () -> cached.length() > written);
        host.tap(R.id.image_title_right);
        host.waitForText(host.string(R.string.common_collect_sus));
        assertEquals(written + 1, host.server().getReceived("BL_GetXFileStreamByBlock").size());
    }

    /** I3: a document of the file centre asks for its page images (GetWaterMarkImg with its resid); the star keeps it (titled, by id), set when reopened. */
    @Test
    public void documentShowsPagesAndIsKeptAsFavourite() {
        Map<String, Object> doc = openFirstDocument();
        host.waitUntil("its page images asked for", () -> {
            for (Map<String, String> r : host.server().getReceived("GetWaterMarkImg")) if (Store.s(doc, "Resid").equals(r.get("resid"))) return true;
            return false;
        });
        host.tap(R.id.image_title_right);
        host.waitForText(host.string(R.string.common_collect_sus));
        boolean kept = false;
        for (Map<String, Object> c : host.server().getStore().list("collections"))
            kept |= "zhangsan".equals(Store.s(c, "Account")) && Store.s(doc, "Title").equals(Store.s(c, "Title"))
                    && Store.s(c, "Content").contains("\"docId\":\"" + Store.s(doc, "PaperId") + "\"");
        assertTrue(host.server().getStore().list("collections").toString(), kept);
        host.back(); // reopened, its star shows it kept (CheckFileIsCollection by its id)
        host.tapText(Store.s(doc, "Title"));
        android.widget.ImageView star = host.waitFor(TodayFile_DownloadActivity.class).findViewById(R.id.image_title_right);
        host.waitUntil("the star set", () -> org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.file_favored_selector);
    }

    /**
     * I4: the document's attachments (BL_GetDocAttachmentList); one downloaded in blocks and opened in a viewer, a
     * picture (Type "pic") in the app's own picture viewer.
     */
    @Test
    public void attachmentDownloadsAndOpens() throws Exception {
        Map<String, Object> doc = openFirstDocument();
        Map<String, Object> att = null;
        for (Map<String, Object> a : host.server().getStore().list("attachments"))
            if (Store.s(doc, "PaperId").equals(Store.s(a, "DocID")) && "txt".equals(Store.s(a, "Type"))) att = a;
        host.waitUntil("the attachments listed", () -> host.top().findViewById(R.id.image_title_right2).isShown());
        host.tap(R.id.image_title_right2);
        host.waitFor(ACT_AttachFileList.class);
        host.waitForText(Store.s(att, "AttachmtName"));
        host.touch(Store.s(att, "AttachmtName"));
        host.waitFor(ACT_FileShow.class);
        host.waitForText(host.string(R.string.common_download));
        host.tap(R.id.file_progress);
        host.waitForText(host.string(R.string.third_app_open));
        host.tap(R.id.file_progress);
        Intent view = host.outside();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (java.io.InputStream in = host.app().getContentResolver().openInputStream(view.getData())) {
            byte[] got = new byte[4096];
            int n = in.read(got);
            assertEquals(Store.s(att, "_content"), new String(got, 0, n, StandardCharsets.UTF_8));
        }
        Map<String, Object> pic = null;
        for (Map<String, Object> a : host.server().getStore().list("attachments"))
            if (Store.s(doc, "PaperId").equals(Store.s(a, "DocID")) && "pic".equals(Store.s(a, "Type"))) pic = a;
        host.back();
        host.waitFor(ACT_AttachFileList.class);
        host.touch(Store.s(pic, "AttachmtName"));
        host.waitFor(ACT_FileShow.class);
        host.waitForText(host.string(R.string.common_download));
        host.tap(R.id.file_progress);
        host.waitForText(host.string(R.string.pic_show));
        host.tap(R.id.file_progress);
        android.widget.ImageView photo = host.waitFor(ACT_PicShow.class).findViewById(R.id.photo_icon);
        host.waitUntil("the picture shown", () -> photo.isShown() && photo.getDrawable() != null);
    }
}
