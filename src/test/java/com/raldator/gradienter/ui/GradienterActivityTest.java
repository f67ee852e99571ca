/*
 * Drives the gradienter screen under Robolectric with made-up accelerometer and magnetometer
 * readings, then checks the angle texts and the level view's bubble. Each test starts the activity
 * as a caller would, through its static startActivity, and feeds events through the shadow sensor
 * manager. That manager calls the registered listeners before returning, so the view can be
 * checked on the next line. The helpers turn roll and pitch in degrees into a gravity vector, and
 * turn an angle into the bubble offset expected on a linear scale. Tests that need a second
 * accepted reading sleep past the 200 ms throttle first.
 */
package com.raldator.gradienter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GradienterActivityTest {
    private static final float G = SensorManager.GRAVITY_EARTH;

    private final Context context = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ShadowSensorManager sensors;
    private ActivityController<GradienterActivity> controller;
    private GradienterActivity activity;
    private GradienterLevelView level;

    @Before
    public void startFromCaller() {
        // Both sensors are added before the activity is built, so its registration in the resume
        // step finds them.
        sensors = shadowOf(context.getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GradienterActivity.startActivity(caller, "key");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The activity is built from the intent the caller actually sent, so it sees the same
        // extras as a real launch.
        controller = Robolectric.buildActivity(GradienterActivity.class, intent).setup();
        activity = controller.get();
        level = activity.findViewById(R.id.gv_hv);
    }

    /** Sends an accelerometer reading for the given roll (shown horizontal) and pitch, in degrees. */
    private void tilt(double horizontal, double vertical) {
        // Gravity is split by the two angles. For example, a roll of 10.5 and a pitch of 0 give x
        // ≈ 1.787, y = 0 and z ≈ 9.643.
        double h = Math.toRadians(horizontal), v = Math.toRadians(vertical);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{
                (float) (G * Math.cos(v) * Math.sin(h)), (float) (-G * Math.sin(v)),
                (float) (G * Math.cos(v) * Math.cos(h))}).build());
    }

    /** Sets the magnetic field, then sends the tilt twice, as the first two accepted updates. */
    private void firstReadings(double horizontal, double vertical) {
        // The accelerometer alone shows no angle, as the first test shows, so one magnetic reading
        // comes first.
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetometer, new float[]{0, 22, -40}).build());
        tilt(horizontal, vertical);
        tilt(horizontal, vertical);
    }

    private void later() throws InterruptedException {
        // 250 ms puts the next reading outside the 200 ms window after the last accepted one.
        Thread.sleep(250);
    }

    private String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private double offset(double radians) {
        // The scale is linear, with a full limit radius at 90 degrees. With a radius of 120, 10.5
        // degrees gives 120 / 90 × 10.5 = 14 pixels.
        return level.limitRadius / Math.toRadians(90) * radians;
    }

    @Test
    public void opensFromLauncherAndCaller() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GradienterActivity.class.getName(), launch.getComponent().getClassName());

        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSecurity).getVisibility());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams screen = activity.findViewById(R.id.iv_screen).getLayoutParams();
        assertEquals(metrics.widthPixels, screen.width);
        assertEquals(metrics.heightPixels, screen.height);
        // The limit radius is 120 dp, scaled by the display density.
        assertEquals(120 * metrics.density, level.limitRadius, 0.01);
        assertEquals(context.getColor(R.color.horizontal), level.horizontalColor);
    }

    @Test
    public void readingsShowWholeDegreesAndMoveTheBubble() {
        tilt(10.5, -20.5);
        assertEquals("no magnetic reading yet, so no angle", "", text(R.id.tv_horizontal));

        firstReadings(10.5, -20.5);

        // The text truncates toward zero, so -20.5 shows as -20, not -21.
        assertEquals("10°", text(R.id.tv_horizontal));
        assertEquals("-20°", text(R.id.tv_vertical));
        // The bubble uses the unrounded angle, not the whole degree shown.
        assertEquals(offset(Math.toRadians(10.5)), level.bubblePosition.x - level.center.x, 0.01);
        assertEquals(offset(Math.toRadians(-20.5)), level.bubblePosition.y - level.center.y, 0.01);
    }

    @Test
    public void listeningFollowsTheScreen() {
        assertTrue(sensors.hasListener(activity, accelerometer));
        assertTrue(sensors.hasListener(activity, magnetometer));
        // Pausing removes every listener the activity holds, and resuming registers them again.
        controller.pause();
        assertFalse(sensors.hasListener(activity));
        controller.resume();
        assertTrue(sensors.hasListener(activity, accelerometer));
    }

    @Test
    public void backClosesTheScreen() {
        activity.findViewById(R.id.iv_gradienter_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bubbleIsClampedInsideTheLimit() {
        // At 80 degrees each axis would move about 106.7 at a radius of 120, about 150.8 in all.
        // That is past the limit minus the bubble radius, so the bubble is pulled back along the
        // same direction.
        firstReadings(80, 80);

        double dx = level.bubblePosition.x - level.center.x;
        double dy = level.bubblePosition.y - level.center.y;
        assertEquals(level.limitRadius - level.bubbleRadius, Math.hypot(dx, dy), 0.01);
        assertEquals(dx, dy, 0.01);
    }

    @Test
    public void levelUnderOneDegreeSnapsToTheCentreInHorizontalColor() throws InterruptedException {
        firstReadings(10.5, 0);
        later();
        // Both angles are under one degree, so the reading snaps to level.
        tilt(0.9, -0.9);

        assertEquals("0°", text(R.id.tv_horizontal));
        // The bubble snaps exactly to the centre, not to the small offset 0.9 degrees would give.
        assertEquals(new PointF(level.center.x, level.center.y), level.bubblePosition);
        // The paint colours are only checked after a draw pass.
        level.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(level.horizontalColor, level.bubblePaint.getColor());
        assertEquals(level.horizontalColor, level.limitPaint.getColor());
    }

    @Test
    public void readingsWithin200msOfAnAcceptedOneAreDropped() {
        firstReadings(10.5, 0);
        // This reading arrives within 200 ms of the accepted one, so it is dropped and 10° stays.
        tilt(30.5, 0);

        assertEquals("10°", text(R.id.tv_horizontal));
    }

    @Test
    public void unchangedWholeDegreeLeavesTheBubble() throws InterruptedException {
        firstReadings(10.2, 0);
        later();
        // 10.2 and 10.8 both truncate to 10, so the bubble keeps the offset from 10.2, which is
        // 13.6 at a radius of 120.
        tilt(10.8, 0);

        assertEquals("10°", text(R.id.tv_horizontal));
        assertEquals(offset(Math.toRadians(10.2)), level.bubblePosition.x - level.center.x, 0.01);
    }
}
