package ab;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * AndroidX fragment that records how far its lifecycle has got (1 created, 2 started, 3 resumed,
 * 4 stopped, 5 destroyed) and the state it was created with, so LifecycleStateTask can replay
 * those steps to a callback added later.
 */
public class LifecycleTaskState extends Fragment {
    private int state;
    private Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
        savedState = savedInstanceState;
    }

    @Override
    public void onStart() {
        super.onStart();
        state = 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        state = 3;
    }

    @Override
    public void onStop() {
        super.onStop();
        state = 4;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state = 5;
    }

    public int getState() {
        return state;
    }

    public Bundle getSavedState() {
        return savedState;
    }
}
