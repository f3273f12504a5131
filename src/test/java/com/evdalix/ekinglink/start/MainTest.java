package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_About;
import com.evdalix.ekinglink.activity.ACT_Guide;
import com.evdalix.ekinglink.activity.ACT_Language;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_PopupQRCode;
import com.evdalix.ekinglink.activity.ACT_Setting;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A4 main screen, A5 mine tab and logout, A6 settings, A7 about, A9 help guide: reached through the app's own navigation after sign-in. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void fourTabsAndTheMineHeaderFromTheServer() {
        host.signIn("zhangsan", "Passw0rd!");
        List<String> texts = host.texts();
        for (int tab : new int[] {R.string.main_tab_msg, R.string.main_tab_contact_book, R.string.main_tab_work, R.string.main_tab_mine}) {
            assertTrue(host.string(tab), texts.contains(host.string(tab)));
        }
        host.tapText(host.string(R.string.main_tab_mine));
        host.waitForText("张三");
    }

    /** A6: a switch is saved; a language recreates the main screen in it (res/values-en), and back in Chinese. */
    @Test
    public void settingsSaveASwitchAndALanguageRecreatesMain() {
        Activity main = host.signIn("zhangsan", "Passw0rd!");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_setting);
        host.waitFor(ACT_Setting.class);
        host.tap(R.id.switch_msg_voice);
        assertFalse(PreferenceUtil.getBooleanPref(host.app(), "MSG_VOICE_KEY", true));

        host.tap(R.id.text_setting_language);
        host.waitFor(ACT_Language.class);
        host.tapText("English");
        host.tap(R.id.btn_language_confirm);
        Activity recreated = host.waitFor(ACT_Main.class);
        assertNotSame(main, recreated);
        assertEquals("en", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        List<String> texts = host.texts();
        for (String text : new String[] {"Messages", "Contacts", "Work", "Me", "Account: zhangsan", "Settings", "Sign out"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }

        host.tap(R.id.layout_mine_setting);
        host.waitFor(ACT_Setting.class);
        host.tap(R.id.text_setting_language);
        host.waitFor(ACT_Language.class);
        host.tapText("简体中文");
        host.tap(R.id.btn_language_confirm);
        assertNotSame(recreated, host.waitFor(ACT_Main.class));
        texts = host.texts();
        for (String text : new String[] {"消息", "通讯录", "工作", "我的", "账号：zhangsan", "设置", "退出登录"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }

    @Test
    public void aboutShowsTheVersionTheHelpGuideAndTheAppQr() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_about);
        host.waitFor(ACT_About.class);
        host.waitForText("V 1.0");
        // A9: the introduction row opens the guide screen on the help page; back returns
        host.tap(R.id.layout_introduce_hnatone);
        ACT_Guide guide = host.waitFor(ACT_Guide.class);
        android.webkit.WebView web = (android.webkit.WebView) firstWeb(guide.getWindow().getDecorView()).getView();
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        host.back();
        host.waitFor(ACT_About.class);
        host.tap(R.id.image_title_right);
        host.waitFor(ACT_PopupQRCode.class);
    }

    @Test
    public void hiddenDebugModeOfAboutOpensTheDebugSettings() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_setting);
        host.waitFor(ACT_Setting.class);
        assertEquals(android.view.View.GONE, host.top().findViewById(R.id.layout_user_debug_model).getVisibility());
        host.back();
        host.tap(R.id.layout_mine_about);
        host.waitFor(ACT_About.class);
        for (int i = 0; i < 7; i++) {
            host.tap(R.id.image_about_logo);
        }
        assertEquals(host.string(R.string.enter_debug_mode), ShadowToast.getTextOfLatestToast());
        host.back();

        // the debug section of the settings: with the statistics switch on, each reported event shows as a toast
        host.tap(R.id.layout_mine_setting);
        host.waitFor(ACT_Setting.class);
        assertEquals(android.view.View.VISIBLE, host.top().findViewById(R.id.layout_user_debug_model).getVisibility());
        host.tap(R.id.switch_statistic_show);
        host.tap(R.id.switch_msg_vibrate);
        host.waitUntil("the event's toast", () -> ShadowToast.showedToast("消息提醒振动设置"));
    }

    /** With the statistics switch on, a screen that opens shows its page entry, from the screen it was opened from. */
    @Test
    public void statisticsShowTheEntryOfTheScreenOpened() {
        host.signIn("zhangsan", "Passw0rd!");
        PreferenceUtil.saveBoolean(host.app(), "SHOW_STATISTIC_INFO", true);
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_setting);
        host.waitFor(ACT_Setting.class);
        host.waitUntil("the settings' page entry", () -> ShadowToast.showedToast("ACT_Main->ACT_Setting"));
    }

    private static com.tencent.smtt.sdk.WebView firstWeb(android.view.View v) {
        if (v instanceof com.tencent.smtt.sdk.WebView) {
            return (com.tencent.smtt.sdk.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                com.tencent.smtt.sdk.WebView w = firstWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void logoutReturnsToLogin() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_logout);
        host.waitFor(ACT_Login.class);
        // the stored password is gone: the next start does not sign in by itself
        assertEquals("", com.evdalix.ekinglink.session.PushManager.getInstance().getPassword(host.app()));
    }
}
