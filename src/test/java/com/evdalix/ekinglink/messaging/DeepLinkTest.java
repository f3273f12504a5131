package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_UserDetail;
import com.evdalix.ekinglink.activity.ACT_WebPullUp;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** B9: ACT_WebPullUp opens what a deep link (a link in a web page or another app) names. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {
    @Rule
    public AppHost host = new AppHost();

    /** A person link goes through the manifest's filter to ACT_WebPullUp and on to the colleague's detail. */
    @Test
    public void personLinkOpensColleague() {
        ACT_Main main = Steps.login(host);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ekingdoudou://chat.example/personinfo?useraccount=lisi"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ACT_WebPullUp.class.getName(), link.resolveActivity(host.app().getPackageManager()).getClassName());
        main.startActivity(link);
        host.pump();
        host.waitFor(ACT_UserDetail.class);
        host.waitForText("李四");
    }
}
