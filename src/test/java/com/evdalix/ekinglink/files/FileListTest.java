package com.evdalix.ekinglink.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drabera.file.activity.ACT_File;
import com.drabera.file.activity.ACT_FileSearch;
import com.drabera.file.activity.ACT_FocusOrg;
import com.drabera.file.activity.ACT_HnaFileList;
import com.drabera.file.activity.ACT_HnaFiles;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Map;

import standin.Store;

/** Area I: the file module's lists, from the work tab's tiles. Signed in as zhangsan (stubs/standin/data.json). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FileListTest {
    @Rule
    public AppHost host = new AppHost();
    private final Files files = new Files(host);

    /**
     * I1: the "今日" tile lists today's papers (BL_GetTodayHnaPaperList, first batch of 36 from page 0); the menu
     * shows the unread count (BL_GetTodayHnaPaperCount) and "未读" asks again for the unread ones.
     */
    @Test
    public void todayTileListsPapersWithCounts() {
        files.workTab();
        host.touch("今日");
        host.waitFor(ACT_File.class);
        List<Map<String, Object>> today = files.docs("TodayHna");
        for (Map<String, Object> d : today) host.waitForText(Store.s(d, "Title"));
        Map<String, String> asked = host.server().getReceived("BL_GetTodayHnaPaperList").get(0);
        assertEquals("0", asked.get("pageindex"));
        assertEquals("36", asked.get("pagecount"));

        host.tap(org.apache.cordova.R.id.layout_title_right);
        host.waitForText("今日资讯(最新" + today.size() + ")");
        host.tapText("未读");
        host.waitUntil("the unread ones asked for", () -> host.server().getReceived("BL_GetTodayHnaPaperList").size() == 2);
        assertEquals("Unread", host.server().getReceived("BL_GetTodayHnaPaperList").get(1).get("flag"));
        host.waitForText(Store.s(today.get(0), "Title"));
    }

    /** I1: seven papers: the flip to the second page shows the seventh alone, and its blank slots open nothing. */
    @Test
    public void blankSlotsOfTheLastPageOpenNothing() {
        Map<String, Object> seventh = files.docs("TodayHna").get(0);
        for (int i = 1; i <= 6; i++) {
            Map<String, Object> d = new java.util.LinkedHashMap<>(seventh);
            d.remove("_readBy");
            d.put("PaperId", "t-10" + i);
            d.put("Title", "今日要闻" + i);
            d.put("PostTimeOriginal", "2024/03/30 0" + i + ":00:00");
            host.server().getStore().list("documents").add(d);
        }
        files.workTab();
        host.touch("今日");
        ACT_File list = host.waitFor(ACT_File.class);
        host.waitForText("今日要闻6");
        View flip = list.findViewById(R.id.flip_file);
        long t = android.os.SystemClock.uptimeMillis();
        float x = flip.getWidth() / 2f, y = flip.getHeight() * 0.8f;
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 3 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            flip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, action, x, y - i * flip.getHeight() * 0.2f, 0));
        }
        host.waitForText(Store.s(seventh, "Title"));
        assertFalse(list.findViewById(R.id.layout_2).performClick());
    }

    /** I2: the "文件" tile opens the file centre: document types as tabs, each with its documents (BL_GetDocList). */
    @Test
    public void fileTileShowsDocumentsByType() {
        files.workTab();
        host.touch("文件");
        host.waitFor(ACT_HnaFiles.class);
        List<Map<String, Object>> docs = files.docs("Doc");
        Map<String, Object> first = null, second = null;
        for (Map<String, Object> d : docs) {
            if ("1".equals(Store.s(d, "DocTypeID"))) first = d;
            if ("2".equals(Store.s(d, "DocTypeID"))) second = d;
        }
        host.waitForText(Store.s(first, "Title"));
        assertFalse(host.texts().contains(Store.s(second, "Title")));
        host.tapText("通知");
        files.waitForDrawn(Store.s(second, "Title"));
    }

    /** I1: after a file-centre tab, the "今日" tile still lists today's papers (the file centre keeps only its "all" page). */
    @Test
    public void todayTileAfterFileCentreTab() {
        files.workTab();
        host.touch("文件");
        host.waitFor(ACT_HnaFiles.class);
        host.back(); // closes the file centre's first-start guide
        host.tapText("通知");
        files.waitForDrawn("关于邮箱系统升级的通知");
        host.back();
        host.waitForText("今日");
        // the user pauses between taps (the grid ignores a second tap within 800 ms)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        host.touch("今日");
        host.waitFor(ACT_File.class);
        host.waitForText(Store.s(files.docs("TodayHna").get(0), "Title"));
        assertFalse(host.texts().contains("关于邮箱系统升级的通知"));
    }

    /** I2: the file centre's title button lists the organisations the user follows; one lists its documents (GetType "care"). */
    @Test
    public void followedOrganisationListsItsDocuments() {
        files.workTab();
        host.touch("文件");
        host.waitFor(ACT_HnaFiles.class);
        host.tap(R.id.image_title_right); // hidden by ACT_HnaFiles (README), tapped as if shown
        host.waitUntil("the followed 信息技术部 listed", () -> host.dialog() != null && host.texts().contains("信息技术部"));
        host.tapText("信息技术部");
        host.waitFor(ACT_HnaFileList.class);
        host.waitForText("关于邮箱系统升级的通知");
        assertFalse(host.texts().contains("关于印发《差旅费管理办法》的通知"));
        List<Map<String, String>> asked = host.server().getReceived("BL_GetDocList");
        assertEquals("care", asked.get(asked.size() - 1).get("gettype"));
        assertEquals("d10", asked.get(asked.size() - 1).get("organidorkeyword"));
    }

    /** I2: the search button of the file centre finds documents by a word of their title (GetType "search"). */
    @Test
    public void fileSearchFindsByKeyword() {
        files.workTab();
        host.touch("文件");
        host.waitFor(ACT_HnaFiles.class);
        host.tap(R.id.image_title_right2);
        host.waitFor(ACT_FileSearch.class);
        host.type(R.id.searchEditText, "邮箱");
        host.tap(R.id.btn_search);
        host.waitForText("关于邮箱系统升级的通知");
        assertFalse(host.texts().contains("关于印发《差旅费管理办法》的通知"));
        assertEquals("search", host.server().getReceived("BL_GetDocList").get(host.server().getReceived("BL_GetDocList").size() - 1).get("gettype"));
    }

    /**
     * I2: "+" of the file centre lists the organisations to follow; one tapped and back saves it (BL_SaveAttentList,
     * without the static 示例集团), and it becomes a tab of the file centre listing its documents. Another one removed in
     * 编辑 gives up its tab place to the next, which lists the next one's documents.
     */
    @Test
    public void followAnOrganisation() {
        files.workTab();
        host.touch("文件");
        host.waitFor(ACT_HnaFiles.class);
        host.tap(R.id.image_add_special_org);
        host.waitFor(ACT_FocusOrg.class);
        host.waitUntil("the tag 财务部", () -> host.onScreen("财务部") != null);
        host.waitForText(host.string(R.string.file_guide_list));
        host.back(); // closes 关注更多's first-start guide
        host.touch("财务部");
        host.back();
        host.waitFor(ACT_HnaFiles.class);
        host.waitUntil("the followed organs saved", () -> !host.server().getReceived("BL_SaveAttentList").isEmpty());
        assertTrue(Store.arr(host.server().getStore().user("zhangsan"), "AttentOrgans").contains("d11"));
        assertEquals("d10,d11", host.server().getReceived("BL_SaveAttentList").get(0).get("organidlist"));
        String tab = null, title = null;
        for (Map<String, Object> t : host.server().getStore().list("docTypes")) if ("d11".equals(Store.s(t, "OrganID"))) tab = Store.s(t, "GetTypeName");
        for (Map<String, Object> d : files.docs("Doc")) if ("d11".equals(Store.s(d, "OrganID"))) title = Store.s(d, "Title");
        files.waitForDrawn(tab);
        host.tapText(tab);
        files.waitForDrawn(title);

        // 编辑, then the × of 信息技术部 (19 dp in from the tag's right end) drops it; its tab place goes to 财务部's tab.
        // The "+" takes no tap within 1 s (wall clock) of the last it took: the user taps it until 关注更多 opens.
        host.waitUntil("关注更多 open", () -> {
            if (!(host.top() instanceof ACT_FocusOrg)) host.tap(R.id.image_add_special_org);
            return host.top() instanceof ACT_FocusOrg;
        });
        host.tap(R.id.text_tag_edit);
        View tag = host.onScreen("信息技术部");
        AppHost.apart();
        host.touchAt(host.top(), tag, tag.getWidth() - 19 * tag.getResources().getDisplayMetrics().density);
        host.back();
        host.waitFor(ACT_HnaFiles.class);
        host.waitUntil("the unfollow saved", () -> host.server().getReceived("BL_SaveAttentList").size() == 2);
        assertEquals("d11", host.server().getReceived("BL_SaveAttentList").get(1).get("organidlist"));
        host.tapText(tab);
        files.waitForDrawn(title);
        assertFalse(host.texts().contains("关于邮箱系统升级的通知"));
    }

    /** I2: a user who follows nothing, where no organisation is fixed, gets the organisations to follow from "+". */
    @Test
    public void followWithNothingFollowedYet() {
        Store.arr(host.server().getStore().user("zhangsan"), "AttentOrgans").clear();
        for (Map<String, Object> g : host.server().getStore().list("docOrganGroups"))
            for (Map<String, Object> o : Store.maps(g, "OrganList")) o.put("IsStatic", "false");
        files.workTab();
        host.touch("文件");
        host.waitFor(ACT_HnaFiles.class);
        host.tap(R.id.image_add_special_org);
        host.waitFor(ACT_FocusOrg.class);
        host.waitUntil("the organs to follow", () -> host.onScreen("财务部") != null && host.onScreen("信息技术部") != null);
    }

    /** I2: searching the organisations without a word asks for one. */
    @Test
    public void organisationSearchWithoutAWordAsksForOne() {
        files.workTab();
        host.touch("文件");
        host.waitFor(ACT_HnaFiles.class);
        host.tap(R.id.image_add_special_org);
        host.waitFor(ACT_FocusOrg.class);
        host.tap(org.apache.cordova.R.id.image_title_right);
        host.tap(R.id.btn_search);
        host.waitForText(host.string(R.string.file_search_hint));
    }
}
