package com.fenvaro.pinview.fragment;

import android.view.View;

import pin.PinFragmentListener;

/**
 * STAND-IN for the PIN-view library's screen that guards a screen behind the PIN: once the PIN is
 * set or entered (as on the PIN screen), the listener's screen takes its place.
 */
public class SetPinFragment extends PinFragment {
    private PinFragmentListener listener;

    public static SetPinFragment newInstance(boolean dismissible) {
        return new SetPinFragment();
    }

    public void setCallback(PinFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    void onPinEntered(String pin) {
        View view = getView();
        if (pin.length() < 4 || !check(requireContext(), pin) || listener == null || view == null) {
            super.onPinEntered(pin);
            return;
        }
        getParentFragmentManager().beginTransaction()
                .replace(((View) view.getParent()).getId(), listener.createFragment())
                .commitAllowingStateLoss();
    }
}
