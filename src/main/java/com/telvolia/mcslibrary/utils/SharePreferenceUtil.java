/*
 * Wraps one SharedPreferences file, opened in private mode, with typed getters and setters that
 * each commit synchronously. Strings and arbitrary objects are stored as strings produced by
 * Tools.Base64Object and read back through Tools.DeBase64Object. Ints, longs and booleans are
 * stored natively. The class also declares key-name constants and a default file-name constant.
 */
package com.telvolia.mcslibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {
    private SharedPreferences sp;
    /**
     * A single editor is created in the constructor and reused. Every setter calls commit() right
     * after its put, so each write is persisted before the call returns.
     */
    private SharedPreferences.Editor editor;

    /**
     * Not final: this is a process-wide mutable flag, kept separately from anything stored in the
     * preferences file.
     */
    public static boolean PREFERENCES_ISFIRST = true;
    public static final String PREFERENCESNAME = "MCSPreferences";
    //用户信息相关
    public static final String PREFERENCES_USERNAME = "UserName";

    public static final String PREFERENCES_PASSWORD = "PassWord";
    public static final String PREFERENCES_AUTHKEY = "AuthKey";
    public static final String PREFERENCES_USERINFO = "UserInfo";
    public static final String PREFERENCES_MEMBER = "Member";
    public static final String PREFERENCES_ISAUTOLOGIN = "IsAutoLogin";
    public static final String PREFERENCES_ISFIRSTLOGIN = "IsFirstLogin";

    public static final String PREFERENCES_PUSHALIAS = "PushAlias";
    public static final String PREFERENCES_CMCLIENT = "CMClient";
    //更新相关
    public static final String PREFERENCES_LOCALVERSION = "LocalVersion";
    public static final String PREFERENCES_SERVERVERSION = "ServerVersion";
    public static final String PREFERENCES_LASTACTIVETIME = "LastActiveTime";
    public static final String PREFERENCES_ISFIRSTOPEN = "IsFirstOpen";
    public static final String PREFERENCES_ISDOWNAPPING = "ISDownAPPIng";
    public static final String PREFERENCES_ISSHOWUPDATEDIALOG = "IsShowUPdateDialog";

    //广告相关
    public static final String PREFERENCES_ADVERTISEMENTS = "Advertisements";
    public static final String PREFERENCES_DIALOGIMAGE = "DialogImage";

    public static final String PREFERENCES_TODAY = "Today";

    //高德地址
    public static final String PREFERENCES_AMAPLOCATION = "AMapLocation";

    public static final String PREFERENCES_DATAARRAY="DataArray";

    public static final String PREFERENCES_OFFICIALCITY="OfficialCity";//需要向服务器提交订单的城市

    public SharePreferenceUtil(Context context,String filename) {
        sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        editor = sp.edit();
    }



    public void setStringValue(String Key, String Value) {
        // The value is encoded before storing, so a value written here must be read back with
        // getStringValue or getObjectValue, both of which decode it.
        Value=Tools.Base64Object(Value);
        editor.putString(Key, Value);
        editor.commit();
    }

    public String getStringValue(String Key) {
        // A missing key is read as an empty string before decoding. A decoded null or "[]" is
        // replaced by an empty string, so this method never returns null.
        String value = (String) Tools.DeBase64Object(sp.getString(Key,""));
        if ("[]".equals(value) || value == null) {
            value = "";
        }
        return value;
    }

    public void setIntValue(String Key, int Value) {
        editor.putInt(Key, Value);
        editor.commit();
    }

    public int getIntValue(String Key) {
        // Defaults to 1, not 0, when the key is absent; use the two-argument overload to choose a
        // different default.
        int value = sp.getInt(Key, 1);
        return value;
    }
    public int getIntValue(String Key,int defaultvalue) {
        int value = sp.getInt(Key, defaultvalue);
        return value;
    }

    public Object getObjectValue(String key) {
        // Unlike getStringValue, a missing key passes null to the decoder, and its result is
        // returned unchanged.
        return Tools.DeBase64Object(sp.getString(key, null));
    }

    public void setObjectValue(String Key, Object Value) {
        String valueBase64 = Tools.Base64Object(Value);
        editor.putString(Key, valueBase64);
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public void setLongValue(String Key, long Value) {
        editor.putLong(Key, Value);
        editor.commit();
    }

    public void setBooleanValue(String Key, Boolean Value) {
        editor.putBoolean(Key, Value);
        editor.commit();
    }

    public boolean getBooleanValue(String Key, boolean defaultValue) {
        boolean value = sp.getBoolean(Key, defaultValue);
        return value;
    }

    public long getLongValue(String Key) {
        // A missing key yields 0.
        long value = sp.getLong(Key, 0);
        return value;
    }

    /**
     * 该方法清除所有SharePreference缓存
     * */
    public void clear() {
        // Removes every key in this preferences file, including keys written through other
        // instances opened on the same file name.
        editor.clear();
        editor.commit();
    }


}
