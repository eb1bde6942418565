package launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import photoeditor.plus.nuts.R;

/**
 * Splash screen of the app framework: shows the app's logo and a privacy-policy link, completes the
 * app's setup, and after getSplashDelay() seconds opens getNextActivity() and closes itself.
 */
public abstract class BaseLaunchActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable openNext = this::openNextActivity;

    protected abstract Class getNextActivity();

    /** Seconds the splash stays before the next screen opens. */
    protected abstract int getSplashDelay();

    protected abstract void showPrivacy();

    protected abstract void onSetupComplete();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        findViewById(R.id.launch_privacy).setOnClickListener(v -> showPrivacy());
        // The app needs no consent or ad setup before it starts, so setup completes at once.
        onSetupComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delay starts again whenever the splash is back in front, e.g. after the privacy page.
        handler.postDelayed(openNext, getSplashDelay() * 1000L);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(openNext);
        super.onPause();
    }

    private void openNextActivity() {
        startActivity(new Intent(this, getNextActivity()));
        finish();
    }
}
