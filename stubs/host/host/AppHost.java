// Stand-in for the device the app runs on: drives the app under Robolectric against the backend
// replacement (stubs/server) and plays Google Play services' part (FCM token and push delivery).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.adjust.sdk.Adjust;
import com.google.firebase.FirebaseApp;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.MainActivity;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.fcm.EvlevioFirebaseMessagingService;

public final class AppHost {

    private AppHost() {
    }

    /** Starts the backend replacement and what the device would have started before the app. */
    public static BackendServer prepare() {
        BackendServer backend = BackendServer.start();
        EvlevioApp app = (EvlevioApp) RuntimeEnvironment.getApplication();
        // FirebaseInitProvider does this on a device; Robolectric starts no providers.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        // Nothing leaves this machine: Adjust only queues its packages.
        Adjust.setOfflineMode(true);
        addBackCamera(app);
        return backend;
    }

    /** The phone's back camera, as the camera service would describe it. */
    private static void addBackCamera(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (manager.getCameraIdList().length > 0) {
                return;
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.25f});
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(5.64f, 4.23f));
        shadow.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4032, 3024));
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(manager).addCamera("0", characteristics);
    }

    /** Runs the main looper, moving the clock on, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits until the app's calls on AsyncTask's pool have answered and their callbacks have run. */
    public static boolean waitForAnswers(long timeoutMillis) {
        ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        boolean answered = waitFor(() -> calls.getActiveCount() == 0 && calls.getQueue().isEmpty(), timeoutMillis);
        waitFor(() -> true, 0);
        return answered;
    }

    /** Does what the user does while the backend is down, then waits until the app's calls have failed. */
    public static boolean whileBackendDown(Runnable action) {
        BackendServer.stop();
        try {
            ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long ended = calls.getCompletedTaskCount();
            action.run();
            // A call just taken off the queue is for a moment neither queued nor active: wait for one to end.
            return waitFor(() -> calls.getCompletedTaskCount() > ended, 10000) && waitForAnswers(10000);
        } finally {
            BackendServer.start();
        }
    }

    /** Hands the app a new FCM token the way Play services does, with the NEW_TOKEN intent. */
    public static void newToken(String token) {
        EvlevioFirebaseMessagingService service = Robolectric.buildService(EvlevioFirebaseMessagingService.class).create().get();
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    /** Delivers a data push the way Play services does. */
    public static void push(Map<String, String> data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        EvlevioFirebaseMessagingService service = Robolectric.buildService(EvlevioFirebaseMessagingService.class).create().get();
        service.handleIntent(intent);
    }

    /** The system's answer to the activity's pending permission prompt: the prompt ends, then the activity hears it. */
    public static void answerPermission(Activity activity, int requestCode, String permission, int result) {
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {result});
    }

    /** Starts the activity that the app last asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** First start, as a user makes it: launcher, FCM token, the set-up chain, the home screen. */
    public static MainActivity startToHome() {
        prepare();
        Robolectric.buildActivity(MainActivity.class).setup();
        newToken("token-" + System.nanoTime());
        MainActivity main = startNext(MainActivity.class);
        if (!waitFor(() -> main.findViewById(R.id.drawer_layout) != null, 30000)) {
            throw new AssertionError("home screen not reached:\n" + screen(main));
        }
        return main;
    }

    /** The texts a user sees on the screen, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.isClickable() ? "[" : "").append(((TextView) view).getText())
                    .append(view.isClickable() ? "]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
