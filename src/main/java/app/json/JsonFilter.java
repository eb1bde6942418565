/*
 * Predicate deciding whether a JSON object is accepted, given an Android context.
 */
package app.json;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface JsonFilter {
    boolean accept(JSONObject entity, Context context);
}
