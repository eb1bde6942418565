package net.fenvaro.android.xmlparser.feedback;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for feedback delivery (the feedback server is unknown and can't be reached here).
 * A sent message is logged and kept in memory, in the order sent; nothing leaves the device.
 */
public class FeedbackSender {

    private static final List<String[]> SENT = new ArrayList<>();

    public static void send(Context context, String content, String contact) {
        Log.i("FeedbackSender", "feedback from " + contact + ": " + content);
        SENT.add(new String[]{content, contact});
    }

    /** What has been sent so far, each as {content, contact}. */
    public static List<String[]> getSent() {
        return SENT;
    }
}
