package com.fenvaro.pinview.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pin.PinCallback;
import pin.PinListener;

/**
 * STAND-IN for the PIN-view library's PIN screen (its own keypad and secure storage can't be had
 * here): a plain number field. The first PIN entered is kept (in the preferences "pinview", key
 * "pin"); later ones must match it. A right PIN tells the callback and the listener and closes the
 * screen.
 */
public class PinFragment extends Fragment {
    public static final String PREFS = "pinview";
    public static final String KEY_PIN = "pin";

    private PinCallback callback;
    private PinListener pinListener;

    public static PinFragment newInstance(boolean dismissible) {
        return new PinFragment();
    }

    public void setCallback(PinCallback callback) {
        this.callback = callback;
    }

    public void setPinListener(PinListener pinListener) {
        this.pinListener = pinListener;
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps the first PIN; true when pin is the PIN kept. */
    static boolean check(Context context, String pin) {
        String saved = prefs(context).getString(KEY_PIN, null);
        if (saved == null) {
            prefs(context).edit().putString(KEY_PIN, pin).apply();
            return true;
        }
        return saved.equals(pin);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setClickable(true);
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setHint("PIN");
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onPinEntered(field.getText().toString()));
        layout.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(ok);
        return layout;
    }

    void onPinEntered(String pin) {
        if (pin.length() < 4 || !check(requireContext(), pin)) {
            Toast.makeText(requireContext(), "Wrong PIN", Toast.LENGTH_SHORT).show();
            return;
        }
        if (callback != null) callback.onPinSuccess();
        if (pinListener != null) pinListener.onPinVerified();
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
