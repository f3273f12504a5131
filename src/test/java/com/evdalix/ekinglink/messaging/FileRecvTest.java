package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.activity.ACT_FileRecv;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.im.dao.MessageDao;
import com.im.javabean.addinfo.FileAddInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.im.ImClient;
import standin.im.ImServer;

/** B8: a file received in a chat is downloaded and opened from ACT_FileRecv. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FileRecvTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void receivedFileDownloadsAndOpens() throws Exception {
        ACT_FileRecv recv = receiveAndDownload("纪要.txt", "txt", "会议纪要：下周上线");
        String msgId = recv.getIntent().getStringExtra("STR_MSG_ID");
        FileAddInfo file = (FileAddInfo) MessageDao.getMessageById(msgId).getChatAddInfo();
        assertEquals("会议纪要：下周上线", new String(Files.readAllBytes(new File(file.getLocalPath()).toPath()), StandardCharsets.UTF_8));
        // "open" hands the file to a viewer app
        host.tap(R.id.btn_file_recv_open);
        host.waitForText(recv.getString(R.string.file_opening));
    }

    /** A received web page (.html) is handed to a viewer app as a view of the file. */
    @Test
    public void receivedHtmlOpensAsView() throws Exception {
        receiveAndDownload("议程.html", "html", "<html><body>议程</body></html>");
        host.tap(R.id.btn_file_recv_open);
        Intent view = host.outside();
        assertNotNull("nothing handed to a viewer", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());
    }

    /** 李四 sends a file as his client does (upload, then a file message with its URL); its screen downloads it. */
    private ACT_FileRecv receiveAndDownload(String name, String ext, String content) throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        host.waitFor(ACT_ChatSingle.class);
        File doc = File.createTempFile("received", "." + ext);
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        String url = lisi.upload(doc, null);
        lisi.send(new JSONObject().put("to", ImServer.imId("zhangsan")).put("type", "FILE")
                .put("body", new JSONObject().put("kind", "file").put("remoteUrl", url).put("fileName", name)
                        .put("fileExt", ext).put("length", doc.length())));
        doc.delete();
        host.waitForText(name);

        Steps.tapText(host, name);
        ACT_FileRecv recv = host.waitFor(ACT_FileRecv.class);
        host.tap(R.id.btn_file_recv_download);
        View open = recv.findViewById(R.id.btn_file_recv_open);
        host.waitUntil("the file downloaded", () -> open.isShown());
        return recv;
    }
}
