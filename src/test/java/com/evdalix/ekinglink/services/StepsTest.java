package com.evdalix.ekinglink.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.steps.core.StepManager;
import com.evdalix.ekinglink.steps.service.StepService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Map;

/** J6: the step sensor's readings are counted by StepService and the day's count reaches the gateway. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StepsTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void sensorStepsAreCountedAndUploaded() {
        SensorManager sm = (SensorManager) host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(counter);
        // the app starts the step service as it starts (InitService)
        host.launch();
        host.waitUntil("the step sensor listened to", () -> !shadowOf(sm).getListeners().isEmpty());
        int before = StepManager.getInstance().getStepCount();
        // the counter sensor gives a running total since boot: 10300 then 10342 are 42 steps
        for (float total : new float[] {10300f, 10342f}) {
            step(sm, counter, total);
        }
        assertEquals(before + 42, StepManager.getInstance().getStepCount());
        host.signIn("zhangsan", "Passw0rd!");
        // after sign-in the app stops it again (InitService): a later step is not counted
        step(sm, counter, 10400f);
        assertEquals(before + 42, StepManager.getInstance().getStepCount());
        // the step light app asks for an upload (DoudouPlugin)
        StepManager.getInstance().uploadNow(host.app());
        Map<String, Object> saved = host.server().getStore().map("steps");
        host.waitUntil("the steps at the gateway", () -> !saved.isEmpty());
        assertEquals(String.valueOf(before + 42), String.valueOf(saved.values().iterator().next()));
    }

    /** The app stops the step service before the server's clock has answered (InitService after a quick sign-in). */
    @Test
    public void stopBeforeTheClockSync() {
        StepService.startFromContext(host.app());
        StepService.stopFromContext(host.app());
        // created, started and destroyed again without a crash
        host.pump();
    }

    /** The step sensor gives its running total to the listeners. */
    private static void step(SensorManager sm, Sensor counter, float total) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[] {total}).setTimestamp(System.nanoTime()).build());
    }
}
