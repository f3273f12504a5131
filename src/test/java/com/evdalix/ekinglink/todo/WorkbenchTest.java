package com.evdalix.ekinglink.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_CalendarScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_DocTodo;
import com.evdalix.ekinglink.activity.ACT_FinanceScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.api.DocumentToDoManager;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.javabean.FinanceBean;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.ekinglink.activity.ACT_InspectScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_MeetingScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_NoteDocScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_ReportDocScheduleTodo;
import com.evdalix.ekinglink.activity.ACT_Schedule;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evtavia.javabean.ImThread;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Store;

/** Area F: the work bench and the to-do lists. Signed in as zhangsan (stubs/standin/data.json). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkbenchTest {
    @Rule
    public AppHost host = new AppHost();

    private ACT_Main login() {
        return host.signIn("zhangsan", "Passw0rd!");
    }

    /** The work bench, opened as a tap on its session ("todoMessage") opens it. */
    private ACT_Schedule openWorkbench() {
        Activity main = login();
        ImThread thread = new ImThread();
        thread.setSessionId(ImThread.TODO_MSG_SESSION_KEY);
        ActivityNavigator.openSession(main, thread);
        host.pump();
        return host.waitFor(ACT_Schedule.class);
    }

    /** The newest to-do of one kind of the stand-in's data for zhangsan, and how many there are. */
    private String[] newest(String kind, String titleKey, String timeKey) {
        List<Map<String, Object>> all = Store.maps(host.server().getStore().map("todos"), kind);
        Map<String, Object> top = null;
        int n = 0;
        for (Map<String, Object> t : all) {
            if (!"zhangsan".equals(Store.s(t, "_account"))) continue;
            n++;
            if (top == null || Store.s(t, timeKey).compareTo(Store.s(top, timeKey)) > 0) top = t;
        }
        return new String[] {Store.s(top, titleKey), String.valueOf(n)};
    }

    /** The visible texts of the list row that shows this text. */
    private List<String> row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) return texts;
        }
        throw new AssertionError("no row shows " + text + ": " + host.texts());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void workbenchShowsEachSourceWithItsUnreadCountAndOpensItsList() {
        ACT_Schedule bench = openWorkbench();
        ListView list = bench.findViewById(R.id.list_notify);
        // one row a source, each from its server call: documents, desk list, Exchange calendar, inspection, reports, notes
        String[][] rows = {
                newest("documents", "title", "sendTime"), newest("schedules", "Title", "StartTime"),
                newest("calendar", "Title", "StartTime"), newest("inspect", "TaskContent", "TaskDateTime"),
                newest("reports", "title", "reportTime"), newest("notes", "strArchTitle", "cndSendTime")};
        host.waitUntil("a row for each source", () -> {
            for (String[] r : rows) if (!host.texts().contains(r[0])) return false;
            return true;
        });
        for (String[] r : rows) {
            assertTrue(r[0] + " shows " + r[1] + " unread", row(list, r[0]).contains(r[1]));
        }
        assertEquals("2", rows[0][1]);

        Class<?>[] opens = {ACT_DocTodo.class, ACT_CalendarScheduleTodo.class, ACT_MeetingScheduleTodo.class,
                ACT_InspectScheduleTodo.class, ACT_ReportDocScheduleTodo.class, ACT_NoteDocScheduleTodo.class};
        for (int i = 0; i < rows.length; i++) {
            host.tapText(rows[i][0]);
            host.waitFor(opens[i].asSubclass(Activity.class));
            host.waitForText(rows[i][0]);
            host.back();
            host.waitFor(ACT_Schedule.class);
        }
    }

    /**
     * A finance claim held on the device (table FinanceBean). Nothing in this build writes that table (the finance
     * refresher only clears it), so the test puts one there after the sign-in's to-do refresh.
     */
    private FinanceBean financeClaim() throws Exception {
        FinanceBean claim = new FinanceBean();
        claim.setDocumentId(7001);
        claim.setTitle("差旅费报销单");
        claim.setUrl(host.server().url("/xhna/page/finance/m-001.html"));
        claim.setSubmitDate("2024-03-01 09:00:00");
        claim.setSubmitUser("张三");
        DatabaseManager.getInstance().getDbManager().saveOrUpdate(claim);
        return claim;
    }

    @Test
    public void documentListShowsDocumentsFirstAndADocumentOpensInItsApp() throws Exception {
        login();
        String newestDoc = newest("documents", "title", "sendTime")[0];
        host.waitForText(newestDoc); // the message tab's header row, from the sign-in's to-do refresh
        FinanceBean claim = financeClaim();

        host.tapText(newestDoc);
        host.waitFor(ACT_DocTodo.class);
        host.waitForText(claim.getTitle());
        List<String> texts = host.texts();
        for (Map<String, Object> doc : Store.maps(host.server().getStore().map("todos"), "documents")) {
            int at = texts.indexOf(Store.s(doc, "title"));
            assertTrue(texts.toString(), at >= 0 && at < texts.indexOf(claim.getTitle()));
        }

        host.tapText(newestDoc);
        ACT_WebApp page = host.waitFor(ACT_WebApp.class);
        Intent opened = page.getIntent();
        assertEquals("YOUR_DOC_APP_ID", opened.getStringExtra("lightAppID"));
        Map<String, Object> newest = null;
        for (Map<String, Object> d : Store.maps(host.server().getStore().map("todos"), "documents"))
            if (newestDoc.equals(Store.s(d, "title"))) newest = d;
        assertTrue(opened.getStringExtra("exr_file_name"), opened.getStringExtra("exr_file_name").endsWith("/" + Store.s(newest, "url")));
        assertEquals(Store.s(newest, "jsonParam"), opened.getStringExtra("Params"));
    }

    /** F2: the message tab's inspection row opens the inspection app (R.string.inspect_moudle_id) at its entry list. */
    @Test
    public void inspectionRowOpensInspectionApp() {
        login();
        String task = newest("inspect", "TaskContent", "TaskDateTime")[0];
        host.waitForText(task); // the message tab's header row, from the sign-in's to-do refresh
        host.tapText(task);
        Intent opened = host.waitFor(ACT_WebApp.class).getIntent();
        assertEquals(host.string(R.string.inspect_moudle_id), opened.getStringExtra("lightAppID"));
        assertTrue(opened.getStringExtra("exr_file_name"), opened.getStringExtra("exr_file_name").endsWith("/www/native_entry_list.html"));
    }

    /** F2: a report to-do opens the report app (app_report) at its detail page. */
    @Test
    public void reportToDoOpensReportApp() {
        openWorkbench();
        String report = newest("reports", "title", "reportTime")[0];
        host.waitForText(report);
        host.tapText(report);
        host.waitFor(ACT_ReportDocScheduleTodo.class);
        host.waitForText(report);
        host.tapText(report);
        Intent opened = host.waitFor(ACT_WebApp.class).getIntent();
        assertEquals("app_report", opened.getStringExtra("lightAppID"));
        assertTrue(opened.getStringExtra("exr_file_name"), opened.getStringExtra("exr_file_name").endsWith("/www/docSearch/docSearchDetail.html"));
    }

    @Test
    public void financeClaimOpensWithATokenFromSso() throws Exception {
        ACT_Main main = login();
        host.waitForText(newest("documents", "title", "sendTime")[0]);
        FinanceBean claim = financeClaim();
        main.startActivity(new Intent(main, ACT_FinanceScheduleTodo.class));
        host.pump();
        host.waitFor(ACT_FinanceScheduleTodo.class);

        host.tapText(claim.getTitle());
        ACT_OpenWebUrl web = host.waitFor(ACT_OpenWebUrl.class);
        assertEquals(claim.getUrl(), web.getIntent().getStringExtra("URL_KEY"));
        String params = web.getIntent().getStringExtra("PARAMS_KEY");
        String token = params.replaceAll(".*\"SsoToken\":\"([^\"]+)\".*", "$1");
        assertEquals("zhangsan", host.server().getStore().map("ssoTokens").get(token));
    }

    /** With no document pending, the message tab's to-do row shows the claim, also when its date is a day alone. */
    @Test
    public void todoRowShowsAClaimWhenNoDocumentIsPending() throws Exception {
        ACT_Main main = login();
        host.waitForText(newest("documents", "title", "sendTime")[0]);
        FinanceBean claim = financeClaim();
        claim.setSubmitDate("2024-03-01");
        DatabaseManager.getInstance().getDbManager().saveOrUpdate(claim);
        Store.maps(host.server().getStore().map("todos"), "documents").clear();
        DocumentToDoManager.getInstance().refresh(main, true);
        ListView msgs = main.findViewById(R.id.list_msg);
        host.waitUntil("the to-do row shows the claim", () -> {
            msgs.setSelection(msgs.getCount() - 1); // a claim without a time sorts last
            return host.texts().contains(claim.getTitle());
        });
    }

    @Test
    public void vipRowConfirmsThenDialsTheEngineer() {
        host.allow(Manifest.permission.CALL_PHONE);
        openWorkbench();
        Map<String, Object> vip = host.server().getStore().list("vipServers").get(0);
        host.waitForText(host.string(R.string.vipse_title));
        host.tapText(host.string(R.string.vipse_title));
        host.waitForText(host.string(R.string.vipse_dialogcontent, Store.s(vip, "VipName")));

        // the confirm button, clicked here so that the dialer's intent is read before the host follows it
        View sure = findText(host.dialog().getWindow().getDecorView(), host.string(R.string.common_sure));
        sure.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Store.s(vip, "VipPhone").replace("-", ""), dial.getDataString());
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void noteListSearchesByKeyword() {
        openWorkbench();
        String note = newest("notes", "strArchTitle", "cndSendTime")[0];
        host.waitForText(note);
        host.tapText(note);
        host.waitFor(ACT_NoteDocScheduleTodo.class);
        host.waitForText(note);

        host.type(R.id.searchEditText, "预算");
        host.tap(R.id.btn_search);
        host.waitUntil("no note matches", () -> !host.texts().contains(note));
        host.type(R.id.searchEditText, "一季度");
        host.tap(R.id.btn_search);
        host.waitForText(note);
    }
}
