/*
 * Sets up process-wide state when the app process starts, and offers static helpers to the rest of
 * the app. onCreate stores the singleton, a files-dir path on StoragePaths and the application
 * context on AppFacade. It then starts analytics settings, crash reporting, the image pipeline,
 * push, the online config fetch, the push registration id and an alarm. getCacheDirectory relies
 * on the instance, so onCreate must store it before initFresco runs. exitApp tears down in a fixed
 * order and ends the process.
 */
package com.calrelor.ginger;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;


import cn.jpush.android.api.JPushInterface;

import com.crashlytics.android.Crashlytics;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.alarm.ApplicationAlarmReceiver;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.model.config.OnlineConfigLogic;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import io.fabric.sdk.android.Fabric;

import java.io.File;

import org.json.JSONObject;

public class MiApplication extends Application {

    private static final String LOG_TAG = "Ginger.MiApplication";

    /**
     * Null until onCreate runs, so getInstance and getCacheDirectory only work after that.
     */
    private static MiApplication instance;

    /**
     * Defaults to true; this class only stores it through setEnabled and returns it through
     * isEnabled.
     */
    private static boolean enabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Has to happen before initFresco, which reaches the instance through getCacheDirectory.
        instance = this;
        LogUtils.info(LOG_TAG, "onCreate");

        // Keeps a trailing slash, so the value looks like "<files dir>/" and names can be appended
        // directly.
        StoragePaths.dbKey = this.getFilesDir().getPath() + "/";

        AppFacade.getInstance().setContext(this.getApplicationContext());

        MobclickAgent.openActivityDurationTrack(false);

        initLibraries();
        initFresco();

        // Push is initialised here, before the registration id is read a few lines below.
        JPushInterface.init(this.getApplicationContext());

        OnlineConfigLogic.fetchOnlineConfig(this);

        String pushId = JPushInterface.getRegistrationID(MiApplication.getInstance());
        AppFacade.getInstance().setPushId(pushId);

        new ApplicationAlarmReceiver().setAlarm(this);
    }

    /**
     * Builds a JSON string with "mac" and "device_id" keys, and returns null if any step throws,
     * for example a null service or connection info.
     */
    public static String getDeviceInfoJson(Context context) {
        String jsonstr = null;
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAddr = wm.getConnectionInfo().getMacAddress();
            json.put("mac", macAddr);
            // Fall back to the MAC address, then to the Android id
            if (TextUtils.isEmpty(deviceId)) {
                // For example, an empty device id with MAC "aa:bb" becomes "aa:bb"; the Android id
                // is tried only if that is empty too.
                deviceId = macAddr;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Can still be empty or null when all three sources yield nothing.
            json.put("device_id", deviceId);
            jsonstr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonstr;
    }

    public static MiApplication getInstance() {
        return instance;
    }

    /**
     * Call only after onCreate has set the instance. Falls back to a "calrelor" folder at the
     * external storage root when no external cache dir is available.
     */
    public static File getCacheDirectory() {
        File cacheDirectory = getInstance().getExternalCacheDir();
        if (cacheDirectory == null) {
            LogUtils.warn(LOG_TAG, "getExternalCacheDir return NULL!!!");
            cacheDirectory = new File(Environment.getExternalStorageDirectory(), "calrelor");
        }
        // Creates the directory and any missing parents when it does not exist yet.
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }

        return cacheDirectory;
    }

    private void initFresco() {
        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(this);
        DiskCacheConfig.Builder diskCacheConfigBuilder = DiskCacheConfig.newBuilder();
        // Base directory name and path both come from the same cache directory.
        diskCacheConfigBuilder.setBaseDirectoryName(getCacheDirectory().getAbsolutePath());
        diskCacheConfigBuilder.setBaseDirectoryPath(getCacheDirectory());
        // 209715200 bytes is 200 × 1024 × 1024, i.e. a 200 MB disk cache limit.
        diskCacheConfigBuilder.setMaxCacheSize(209715200L);
        configBuilder.setMainDiskCacheConfig(diskCacheConfigBuilder.build());
        Fresco.initialize(this.getApplicationContext(), configBuilder.build());
    }

    public static void setEnabled(boolean _enabled) {
        enabled = _enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private void initLibraries() {
        // Called from onCreate before Fresco and push are set up.
        Fabric.with(this, new Crashlytics());
    }

    /**
     * The cache is flushed and the account released first, then StubActivity is launched and
     * analytics told of the kill. killProcess on our own pid ends the process, so nothing after it
     * runs.
     */
    public static void exitApp(Context context) {
        AppFacade.getInstance().getCache().flush();
        AppFacade.getInstance().releaseAccount();
        StubActivity.launch(context);
        MobclickAgent.onKillProcess(context);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
