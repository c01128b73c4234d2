/*
 * Sets up process-wide state when the application starts. It publishes itself as a static
 * singleton, sizes a shared LruCache from the device memory class, builds the HTTP user agent from
 * the package version name, gives static values to the SMS verification receiver, and starts the
 * Adjust SDK. onCreate runs these steps in that order. instance is set first because the cache
 * step reaches the ActivityManager through getInstance(). Adjust gets resume and pause events from
 * a lifecycle callback registered for every activity.
 */
package sa.evlevio.thobiapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.HttpConnector;
import sa.evlevio.thobiapp.utilities.SMSVerificationMessageReceiver;

public class EvlevioApp extends Application {

    /**
     * Prefix of the HTTP user agent that setUpUserAgent builds, followed by a slash and the
     * package version name.
     */
    private static final String APP_NAME = "Evlevio-Android";

    /**
     * Shared in-memory cache, null until onCreate builds it; ShoppingCartActivity stores the
     * chosen Images here under the key "images".
     */
    public LruCache<String, Object> cache = null;

    private static final String TAG = "EvlevioApp";

    /**
     * Assigned at the start of onCreate, so getInstance returns null before the application object
     * has been created.
     */
    private static EvlevioApp instance;

    /**
     * Forwards each activity resume and pause to Adjust.onResume and Adjust.onPause; the other
     * five callbacks only log.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.d(TAG, "Adjust Lifecycle Callback .onActivityCreated");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(TAG, "Adjust Lifecycle Callback .onActivityDestroyed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
            Log.d(TAG, "Adjust Lifecycle Callback .onActivityPaused");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
            Log.d(TAG, "Adjust Lifecycle Callback .onActivityResumed");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Log.d(TAG, "Adjust Lifecycle Callback .onActivitySaveInstanceState");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "Adjust Lifecycle Callback .onActivityStarted");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(TAG, "Adjust Lifecycle Callback .onActivityStopped");
        }
    }

    private void SMSVerificationMessageReceive() {

        // Passes the application context and the CheckoutActivity2 class to the receiver through
        // its static fields.
        SMSVerificationMessageReceiver.context = this;
        SMSVerificationMessageReceiver.intentClass = CheckoutActivity2.class;

    }

    public static EvlevioApp getInstance() {
        return instance;
    }

    private void initializeAdjustSDK() {

        String appToken = getResources().getString(R.string.adjust_app_token);
        // The config targets the production environment with SDK logging suppressed. The lifecycle
        // callbacks are registered once, here, and then apply to every activity of the process.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.SUPRESS);
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

    }

    private void setUpUserAgent() {

        // Set user-agent header
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Produces, for example, "Evlevio-Android/2.1". If the package lookup fails, userAgent
            // keeps its previous value.
            HttpConnector.userAgent = APP_NAME + "/" + info.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the next line, which reaches the system service through getInstance().
        instance = this;

        ActivityManager activityManager = (ActivityManager) EvlevioApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Converts the memory class from megabytes to bytes in int arithmetic, so 256 becomes
        // 268435456. The result is divided by the allocation fraction to give the LruCache
        // maxSize, and stays positive only while the class is below 2048.
        final int memClassBytes = activityManager.getMemoryClass() * 1024 * 1024;
        final int cacheSizeBytes = memClassBytes / Constants.CACHE_MEMORY_ALLOCATION_FRACTION;
        cache = new LruCache<String, Object>(cacheSizeBytes);

        setUpUserAgent();

        SMSVerificationMessageReceive();

        initializeAdjustSDK();

    }

}
