/*
 * The binder hands out the service object itself, so a client in the same process calls
 * getLocation on it directly. The location client is created in onCreate, stopped when clients
 * unbind and destroyed with the service.
 */
package com.telvolia.mcslibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位服务：绑定后调用getLocation开始定位，定位结果回调给监听者
 */
public class LocationService extends Service {
	private final LocalBinder binder = new LocalBinder();
	private AMapLocationClient client;

	public class LocalBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		client = new AMapLocationClient(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 开始定位，每次定位结果交给listener（只保留最后一个监听者）
	 */
	public void getLocation(AMapLocationListener listener) {
		// Replaces any earlier listener before starting, so results go only to this caller.
		client.setLocationListener(listener);
		client.startLocation();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stops updates once clients unbind; a later getLocation starts them again.
		client.stopLocation();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		client.onDestroy();
		super.onDestroy();
	}
}
