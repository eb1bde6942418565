/*
 * Shows a short custom toast with an icon and a message at the top of the screen, shifted down by
 * y pixels.
 */
package app.image2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.R;

public class ToastUtils {
    /**
     * Shared by every call; setContext must run before showToast, which inflates its layout from
     * this context.
     */
    private static Context context;

    public static void setContext(Context context){
        ToastUtils.context = context;
    }

    public static void showToast(String text, int drawableRes, int y){
        View v = LayoutInflater.from(context).inflate(R.layout.layout_tip_toast, null);
        ((ImageView)v.findViewById(R.id.image)).setBackgroundResource(drawableRes);
        ((TextView)v.findViewById(R.id.tip_message)).setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, y);
        toast.setView(v);
        toast.show();
    }
}
