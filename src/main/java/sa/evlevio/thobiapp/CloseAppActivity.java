/*
 * Finishes itself as soon as it is created, removing its task, then ends the whole process with
 * status zero.
 */
package sa.evlevio.thobiapp;

import android.os.Bundle;

/**
 * Closes the application.
 */
public class CloseAppActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
        System.exit(0);
    }
}
