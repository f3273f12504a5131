package com.evdalix.ekinglink.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.activity.ACT_Feedback;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ActivityNavigator;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Map;

/** Area F: feedback (FreeBackMsg) and mailing chat messages (SendEmail). Signed in as zhangsan. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedbackMailTest {
    @Rule
    public AppHost host = new AppHost();

    private ACT_Main login() {
        return host.signIn("zhangsan", "Passw0rd!");
    }

    private ACT_Feedback openFeedback() {
        ACT_Main main = login();
        main.startActivity(new Intent(main, ACT_Feedback.class));
        host.pump();
        return host.waitFor(ACT_Feedback.class);
    }

    @Test
    public void feedbackIsSentAndThanked() {
        openFeedback();
        host.type(R.id.edit_feedback, "  通讯录搜索能否支持拼音？ ");
        host.tap(R.id.btn_feedback);
        host.waitForText(host.string(R.string.feedback_success));
        List<Map<String, String>> sent = host.server().getReceived("FreeBackMsg");
        assertEquals(1, sent.size());
        assertEquals("zhangsan", sent.get(0).get("account"));
        assertEquals("通讯录搜索能否支持拼音？", sent.get(0).get("feedbackmsg"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        openFeedback();
        host.type(R.id.edit_feedback, "   ");
        host.tap(R.id.btn_feedback);
        host.waitForText(host.string(R.string.feedback_hint));
        assertTrue(host.server().getReceived("FreeBackMsg").isEmpty());
    }

    @Test
    public void chatMessageIsMailedToThePickedColleague() {
        ActivityNavigator.openSingleChat(login(), "lisi", 0);
        ACT_ChatSingle chat = host.waitFor(ACT_ChatSingle.class);
        host.type(R.id.edit_chat_content, "下午三点开会");
        host.tap(R.id.text_send);
        host.waitForText("下午三点开会");

        // long press on the message, then "mail" in its menu
        View bubble = findText(chat.getWindow().getDecorView(), "下午三点开会");
        while (bubble.getId() != R.id.layout_msg_detail) bubble = (View) bubble.getParent();
        bubble.performLongClick();
        host.pump();
        host.tapText(host.string(R.string.common_email));

        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        // 李四 picked: what a tap on his row does (the picker's search page belongs to the contacts area)
        picker.toggleSelection(new PickerIntents.StringPickerItem("lisi"));
        host.pump();
        host.waitForText("1人");
        host.tap(R.id.button_confirm);

        host.waitUntil("the mail sent", () -> !host.server().getReceived("SendEmail").isEmpty());
        Map<String, String> mail = host.server().getReceived("SendEmail").get(0);
        assertEquals("zhangsan", mail.get("UserAccount"));
        assertEquals("lisi@corp.example", mail.get("ToUser"));
        // the chat goes as a text attachment named after the two people
        assertTrue(mail.toString(), mail.get("Attachments").contains("下午三点开会"));
        host.waitForText(host.string(R.string.msg_email_success));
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

    private static int rowOf(AbsListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (findText(list.getAdapter().getView(i, null, list), text) != null) return i;
        }
        return -1;
    }
}
