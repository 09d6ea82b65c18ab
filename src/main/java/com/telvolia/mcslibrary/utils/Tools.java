/*
 * Static helpers: Java object serialization to and from Base64 text, bitmap decoding, screen
 * metrics, a network check and a device id. The two serialization methods are meant as a pair; no
 * method keeps state except getDeviceId, which stores its generated id in preferences.
 */
package com.telvolia.mcslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

public class Tools {

	/**
	 * Java-serializes the object and returns it as Base64 text; null when it cannot be serialized.
	 */
	public static String Base64Object(Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			// NO_WRAP gives one line with no line breaks; DeBase64Object decodes with DEFAULT,
			// which reads wrapped or unwrapped text.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Inverse of Base64Object; null for null, "" or text that does not decode.
	 */
	public static Object DeBase64Object(String base64) {
		if (base64 == null || base64.equals(""))
			return null;
		try {
			// Any failure, including bad Base64, a broken stream or an unknown class, ends in the
			// catch and yields null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
			try {
				return ois.readObject();
			} finally {
				// Closed even when readObject throws.
				ois.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0)
			return null;
		// BitmapFactory returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	public static DisplayMetrics GetMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Without a window manager the resources' metrics are copied instead, so the result is
		// never left empty.
		if (wm != null)
			wm.getDefaultDisplay().getMetrics(metrics);
		else
			metrics.setTo(context.getResources().getDisplayMetrics());
		return metrics;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False also when no network is active or the active one is still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * The device's ANDROID_ID, or else an id generated once and kept in preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls through to the stored id.
		if (id != null && id.length() > 0)
			return id;
		SharedPreferences sp = context.getSharedPreferences("MCSDevice", Context.MODE_PRIVATE);
		id = sp.getString("DeviceId", null);
		if (id == null) {
			// A random UUID without its dashes: 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is stored before it is returned and later
			// calls read the same one.
			sp.edit().putString("DeviceId", id).commit();
		}
		return id;
	}
}
