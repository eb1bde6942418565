package app.json;

import android.content.Context;

import com.alibaba.fastjson.e_2;

/**
 * Returns true to accept the given entity; the Context is passed to the implementation.
 */
public interface JsonFilter {
    boolean accept(e_2 entity, Context context);
}
