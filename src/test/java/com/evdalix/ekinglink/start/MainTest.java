package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_About;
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

/** A4 main screen, A5 mine tab, A6 settings, A7 about: reached through the app's own navigation after sign-in. */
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
    }

    @Test
    public void aboutShowsTheVersionHiddenDebugModeAndTheAppQr() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_about);
        host.waitFor(ACT_About.class);
        host.waitForText("V 1.0");
        for (int i = 0; i < 7; i++) {
            host.tap(R.id.image_about_logo);
        }
        assertEquals(host.string(R.string.enter_debug_mode), ShadowToast.getTextOfLatestToast());
        host.tap(R.id.image_title_right);
        host.waitFor(ACT_PopupQRCode.class);
    }
}
