package pin;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the PIN-view library's listener of the set-PIN screen: the screen that replaces it
 * once the PIN is set or entered, and whether back may close it.
 */
public interface PinFragmentListener {
    Fragment createFragment();

    boolean isDismissible();
}
