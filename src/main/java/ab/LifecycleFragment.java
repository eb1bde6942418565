package ab;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

/**
 * LifecycleCallback 的宿主接口
 */

public interface LifecycleFragment {

    /**
     * 以指定标签添加 LifecycleCallback
     *
     * @param tag 描述指定的 LifecycleCallback
     * @param callback 指定的 LifecycleCallback 实例
     */
    void addCallback(String tag, LifecycleCallback callback);

    /**
     * 按标签和类型获取 LifecycleCallback
     *
     * @param tag LifecycleCallback 描述
     * @param clazz LifecycleCallback 类
     * @param <T> LifecycleCallback 子类
     * @return 对应的 LifecycleCallback
     */
    <T extends LifecycleCallback> T getCallback(String tag, Class<T> clazz);

    /**
     * 启动 Activity 并等待结果
     *
     * @param intent 要启动的 intent
     * @param requestCode 请求代码
     */
    void startActivityForResult(Intent intent, int requestCode);

    /**
     * 获取宿主 Activity
     * @return 宿主 Activity
     */
    Activity getHostActivity();
}
