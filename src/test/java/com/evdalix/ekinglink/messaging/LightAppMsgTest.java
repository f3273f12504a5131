package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_LightAppMsg;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evtavia.javabean.ImThread;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.im.ImClient;
import standin.im.ImServer;

/** B11: light-app messages (ServerPush 10) and their list with load-more. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LightAppMsgTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void messagesListAndLoadMore() throws Exception {
        ImClient news = Steps.colleague("app_news");
        Steps.login(host);
        for (int i = 1; i <= 21; i++) {
            JSONObject push = new JSONObject().put("ServerPush", "10").put("ModuleID", "app_news").put("OperateType", "1")
                    .put("OperateParam", "").put("Param", new JSONObject().put("Name", "新闻").put("Logo", "").put("UrlParam", "").toString());
            news.send(new JSONObject().put("to", ImServer.imId("zhangsan")).put("type", "TXT").put("userData", push.toString())
                    .put("body", new JSONObject().put("kind", "text").put("message", "要闻" + i)));
        }
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitUntil("the light-app notification", () -> shadowOf(nm).getAllNotifications().size() > 0);

        // the session row of the light-app messages opens their list
        ListView sessions = host.top().findViewById(R.id.list_msg);
        host.waitUntil("the light-app session", () -> row(sessions) >= 0);
        int pos = row(sessions);
        sessions.setSelection(pos);
        host.pump();
        sessions.performItemClick(sessions.getChildAt(pos - sessions.getFirstVisiblePosition()), pos, sessions.getItemIdAtPosition(pos));
        host.pump();
        ACT_LightAppMsg list = host.waitFor(ACT_LightAppMsg.class);
        ListView rows = list.findViewById(R.id.list_notify);
        assertEquals(20, rows.getAdapter().getCount());
        // pulling up at the end loads the next page
        MaterialRefreshLayout refresh = list.findViewById(R.id.swipe_notify);
        rows.setSelection(19);
        host.pump();
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 900, 0));
        for (int y = 880; y >= 300; y -= 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 900 - y, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 300, 300, 0));
        host.pump();
        host.waitUntil("the 21st message", () -> rows.getAdapter().getCount() == 21);
    }

    private static int row(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ImThread && ImThread.LIGHTAPP_MSG_SESSION_KEY.equals(((ImThread) item).getSessionId())) {
                return i;
            }
        }
        return -1;
    }
}
