package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_GetLocationInfo;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;


/** B4 (location): ACT_GetLocationInfo finds where the phone is, the user picks the place, the caller gets it. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationPickTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void pickedPlaceGoesBackToCaller() {
        // the phone's position fix
        host.gpsFix(39.9087, 116.3975);
        // no geocoder on this phone: the place is named by its coordinates
        String here = "39.908700,116.397500";

        ACT_Main main = Steps.login(host);
        // a light app asks for a place (PhonePlugin "openLocationPage")
        main.startActivityForResult(new Intent(main, ACT_GetLocationInfo.class), 1400);
        host.pump();
        ACT_GetLocationInfo picker = host.waitFor(ACT_GetLocationInfo.class);
        host.waitForText(here);
        Steps.tapText(host, here);
        host.tap(R.id.text_title_right);
        host.waitFor(ACT_Main.class);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(here, result.getStringExtra("LandMark"));
        assertEquals(here, result.getStringExtra("Address"));
    }

    /** Touching the map lists the places under the map's centre in place of the places listed before. */
    @Test
    public void touchedMapListsItsPlacesOnly() {
        host.gpsFix(39.9087, 116.3975);
        String here = "39.908700,116.397500";
        ACT_Main main = Steps.login(host);
        main.startActivity(new Intent(main, ACT_GetLocationInfo.class));
        host.pump();
        ACT_GetLocationInfo picker = host.waitFor(ACT_GetLocationInfo.class);
        host.waitForText(here);
        View map = picker.findViewById(R.id.bmapView_select_location_info);
        ListView places = picker.findViewById(R.id.place_list);
        // a tap on the map's left part moves the map there, a second touch asks for the places under its centre
        host.touchAt(picker, map, map.getWidth() / 4f);
        AppHost.apart();
        host.touchAt(picker, map, map.getWidth() / 2f);
        host.waitUntil("the new places", () -> !here.equals(((PoiInfo) places.getItemAtPosition(places.getCount() - 1)).name));
        assertEquals(1, places.getCount());
    }
}
