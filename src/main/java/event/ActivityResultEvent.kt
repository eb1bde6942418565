package event

import android.content.Intent

/** An activity result, passed on by the host activity to its list fragments. */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)
