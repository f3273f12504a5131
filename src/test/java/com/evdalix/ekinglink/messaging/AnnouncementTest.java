package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.AnnouncementHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** B12: the announcement banner of the message tab. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnnouncementTest {
    @Rule
    public AppHost host = new AppHost();

    /** The banner shows the server's announcement, opens its detail, and once closed stays closed. */
    @Test
    public void bannerShowsOpensAndClosesForGood() {
        Steps.login(host);
        host.waitForText("公告：系统将于周六凌晨进行例行维护。");

        host.tap(R.id.layout_announcement);
        View detail = AnnouncementHelper.getInstance().getAnnouncementView(host.app());
        assertEquals("系统将于周六凌晨进行例行维护。",
                ((android.widget.TextView) detail.findViewById(R.id.text_announcement_content)).getText().toString());

        host.tap(R.id.image_announcement);
        View banner = host.top().findViewById(R.id.layout_announcement);
        host.waitUntil("the banner closed", () -> banner.getVisibility() != View.VISIBLE);
        // the banner's own refresh (every second) and a new visit of the tab leave it closed
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        AnnouncementHelper.getInstance().showAnnouncement(host.app());
        host.pump();
        assertTrue(banner.getVisibility() != View.VISIBLE);
    }
}
