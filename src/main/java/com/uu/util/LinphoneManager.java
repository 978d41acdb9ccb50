/*
 * Blanks call screens while the device is held to the ear. Activities enrol through
 * startProximitySensorForActivity, and the first enrolment registers the proximity sensor
 * listener. isProximitySensorNearby classifies each reading as near or far, and
 * proximityNearbyChanged then hides or shows the content of every enrolled activity.
 * stopProximitySensorForActivity restores the leaving activity's content and unregisters the
 * sensor once no activity is left.
 */
package com.uu.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

public class LinphoneManager {

	public static LinphoneManager instance;
	/**
	 * The set of enrolled activities; because it is a HashSet, enrolling the same activity twice
	 * has no effect.
	 */
	private Set<Activity> sProximityDependentActivities = new HashSet<Activity>();
    /**
     * The last classification, applied at once to activities that enrol while the sensor is
     * already running.
     */
    private boolean sLastProximitySensorValueNearby;
    private long sStartTime; // for ignoring sensor values during start up

	public static LinphoneManager getInstance() {
		if (instance == null){
			instance =  new LinphoneManager();
		}
		return instance;
	}

	
	/**
	 * 通过当前传感器获取最大范围，来判定当前状态接近是否接近
	 */
    public Boolean isProximitySensorNearby(final SensorEvent event) {
        float threshold = 4.001f; // <= 4 cm is near

        final float distanceInCm = event.values[0];
        final float maxDistance = event.sensor.getMaximumRange();

        // Readings are judged by the sensor's maximum range. At 1023 or more, the 4.001 threshold
        // applies. From 255 up, only exactly 0 counts as near. Below 255, the threshold is capped
        // at the range: with range 1, a reading of 0 is near and a reading of 1 is far (1 < 1
        // fails).
        if (maxDistance >= 1023.0f) {
            return distanceInCm < threshold;
        }
        if (maxDistance >= 255.0f) {
            return distanceInCm <= 0.0f;
        }

        if (maxDistance <= threshold) {
            threshold = maxDistance;
        }


        return distanceInCm < threshold;
    }

    // 立刻停止耳机屏幕输出(隐藏窗口)，仅仅播放声音
    private void simulateProximitySensorNearby(Activity activity, boolean nearby) {
		Window mWindow = activity.getWindow();
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		ViewGroup v = (ViewGroup) mWindow.getDecorView()
				.findViewById(android.R.id.content);
		// 获得需要隐藏或显示的视图
		View view = v.getChildAt(0);
		// Near sets FLAG_FULLSCREEN and hides the first child of the content view; far clears the
		// flag and shows that child. With no child, the method returns before setAttributes, so
		// the flag change is not applied.
		if (nearby) {
			if(view == null) return ;
   			// 隐藏窗口
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			view.setVisibility(View.INVISIBLE);
		} else {
			// 显示屏幕，防止系统默认情况下自动隐藏窗口
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if(view == null) return ;
			view.setVisibility(View.VISIBLE);
		}
		mWindow.setAttributes(layoutParams);
    }
    
    
    private void proximityNearbyChanged(boolean nearby) {
        for (Activity a : sProximityDependentActivities) {
        	simulateProximitySensorNearby(a, nearby);
        }
    }

    private SensorEventListener sProximitySensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.timestamp == 0) {
                return;
            }
            long delta = System.currentTimeMillis() - sStartTime;
            // Readings within 1.5 s of registration are dropped. For example, a start at t=1000 ms
            // and an event at 2200 ms give a delta of 1200, which is ignored.
            if (delta < 1500) {
                // Ignore during the first 1.5s
                return;
            }
            sLastProximitySensorValueNearby = isProximitySensorNearby(event);
            proximityNearbyChanged(sLastProximitySensorValueNearby);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    // 如果是通话界面、语音通话界面、视频通话界面，则开启传感器，防止串音，监听耳机靠近和远离手持者
	public synchronized void startProximitySensorForActivity(Activity activity) {
        if (sProximityDependentActivities.contains(activity)) {
            return;
        }

        // Only the first enrolment registers the listener and restarts the 1.5 s window. With no
        // proximity sensor, nothing is registered and activities are never hidden.
        if (sProximityDependentActivities.isEmpty()) {
            SensorManager sensorMgr = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (sensor != null) {
                sStartTime = System.currentTimeMillis();
                sensorMgr.registerListener(sProximitySensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        } else if (sLastProximitySensorValueNearby) {
        	simulateProximitySensorNearby(activity, true);

        }

        sProximityDependentActivities.add(activity);
    }

	// 判断如果没有需要监听耳机和靠近时，释放资源
	public synchronized void stopProximitySensorForActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        sProximityDependentActivities.remove(activity);
        // Content is shown again even if the activity was never enrolled.
        simulateProximitySensorNearby(activity,false);
        if (sProximityDependentActivities.isEmpty()) {
            SensorManager sensorMgr = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            sensorMgr.unregisterListener(sProximitySensorListener);
            sLastProximitySensorValueNearby = false;
        }
    }
}
