/*
 * Shows a bubble-level screen that turns device tilt into pitch and roll angles. initBaseView
 * keeps the screen on and shows a notice when the security extra does not pass the package-name
 * check. It then looks up the views and gets the sensor manager. onResume registers for
 * accelerometer and magnetic readings, and onPause and onStop unregister. Each reading is combined
 * with the latest reading from the other sensor into pitch and roll. After the first accepted
 * event, updates are throttled to 200 ms. Values go in radians to GradienterLevelView and as whole
 * degrees to the two labels, only when a degree changes or on the second accepted update.
 */
package com.raldator.gradienter.ui;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldator.security.SecurityVerify;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import gradienter.lib.screen.util.ScreenUtil;

public class GradienterActivity extends BFYBaseActivity implements SensorEventListener {

    /**
     * Each field holds the newest reading from its sensor. Both start as zeros, so no rotation
     * matrix can be built until each sensor has reported.
     */
    public float[] accelValues = new float[3];
    public float[] magneticValues = new float[3];

    /**
     * rotationMatrix is the 3x3 matrix filled by getRotationMatrix. orientation receives azimuth,
     * pitch and roll in radians from getOrientation.
     */
    public float[] rotationMatrix = new float[9];
    public float[] orientation = new float[3];

    public ImageView ivScreen;

    public ImageView ivGradienterBack;

    public TextView mTvVertical;

    public TextView mTvHorizontal;

    public GradienterLevelView mGV;

    /**
     * The "security" extra is what initBaseView checks against the package name.
     */
    public static void startActivity(Context c, String security) {
        Intent intent = new Intent(c, GradienterActivity.class);
        intent.putExtra("security", security);
        c.startActivity(intent);
    }

    public SensorManager sensorManager;
    public Sensor gSensor;
    public Sensor mSensor;

    @Override
    public int getBaseLayout() {
        return R.layout.activity_gradienter;
    }

    @Override
    public void initBaseView(Bundle p) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // tvSecurity is hidden only when the check passes.
        boolean equals = SecurityVerify.securityPackageName(getPackageName(), getIntent().getStringExtra("security"));
        findViewById(R.id.tvSecurity).setVisibility(equals ? View.GONE : View.VISIBLE);
        setBarForWhite();
        ivScreen = findViewById(R.id.iv_screen);
        ivGradienterBack = findViewById(R.id.iv_gradienter_back);
        mTvVertical = findViewById(R.id.tv_vertical);
        mTvHorizontal = findViewById(R.id.tv_horizontal);
        mGV = findViewById(R.id.gv_hv);
        ScreenUtil.applyScreen(this, ivScreen);
        ivGradienterBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // onResume, onPause and onStop all use sensorManager through this field.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Time in milliseconds of the last event that passed the throttle. Only isTooSoon writes it,
     * and it starts at 0.
     */
    public long lastUpdateTime;

    /**
     * @return true within 200 ms of the last accepted update, otherwise false
     */
    public final boolean isTooSoon() {
        // Example: last accepted time 1000, now 1150 gives 150, which is too soon, and the stored
        // time stays 1000. At 1250 the check passes and 1250 is stored.
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastUpdateTime) < 200) {
            return true;
        } else {
            lastUpdateTime = time;
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensors are looked up and registered on every resume, pairing with the unregister in
        // onPause.
        gSensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);//获取加速度传感器
        mSensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);//获取地磁传感器
        //注册监听
        sensorManager.registerListener(this, gSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event replaces only its own sensor's array. The other array keeps the last reading
        // from that sensor.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelValues = event.values.clone();
                break;
            default:
                break;
        }
        //旋转矩阵
        // Fails until both sensors have given a usable reading; then no angle is known yet.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues)) return;
        //方向
        SensorManager.getOrientation(rotationMatrix, orientation);
        // x is the pitch. y is the negated roll, so a negative roll such as -0.1 rad becomes +0.1
        // and moves the bubble right in the level view.
        float x = orientation[1];
        float y = -orientation[2];

        // The cast truncates toward zero. For example, 1.9° becomes 1, and both 0.9° and -0.9°
        // become 0.
        int horizontalDegrees = (int) Math.toDegrees(y);
        int verticalDegrees = (int) Math.toDegrees(x);

        // After the first update, events within 200 ms of the last accepted one are dropped. On
        // the first event the && short-circuits, so lastUpdateTime is not set.
        if (updateCount > 0 && isTooSoon()) return;

        // lastHorizontalDegrees holds the roll and lastVerticalDegrees the pitch. The view
        // redraws only when a whole-degree value changes.
        if (lastHorizontalDegrees != horizontalDegrees || lastVerticalDegrees != verticalDegrees) {
            lastHorizontalDegrees = horizontalDegrees;
            lastVerticalDegrees = verticalDegrees;
            updateCount++;
            updateAngles(y, x);
        } else if (updateCount == 1) {
            lastHorizontalDegrees = horizontalDegrees;
            lastVerticalDegrees = verticalDegrees;
            updateCount++;
            updateAngles(y, x);
        }
    }

    @Override
    public void initAnylayerShow() {

    }

    /**
     * Counts the events that led to a redraw. It is only compared against 0 and 1.
     */
    public int updateCount;

    /**
     * A sentinel that no pitch value can equal, so the first reading always counts as a change.
     */
    public int lastHorizontalDegrees = -100;
    public int lastVerticalDegrees = -100;

    /**
     * Takes radians and recomputes the truncated degrees for the labels.
     */
    public final void updateAngles(float yAngle, float xAngle) {
        // Does nothing while the views have not been looked up yet.
        if (mTvHorizontal == null) return;

        int horizontalDegrees = (int) Math.toDegrees(yAngle);
        int verticalDegrees = (int) Math.toDegrees(xAngle);

        // When both angles truncate to 0, exact zeros are passed so the bubble sits on the centre
        // and the level view colours it as level. A 0.5° tilt alone would leave it more than 1 px
        // off-centre.
        if (horizontalDegrees == 0 && verticalDegrees == 0) {
            mGV.setAngles(0, 0);
        } else {
            mGV.setAngles(yAngle, xAngle);
        }

        // The labels show the truncated degrees followed by a degree sign.
        mTvHorizontal.setText(horizontalDegrees + "°");
        mTvVertical.setText(verticalDegrees + "°");
    }

    @Override
    public void onPrepareCreate() {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onStop() {
        sensorManager.unregisterListener(this);
        super.onStop();
    }

}
