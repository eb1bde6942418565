package ab;

import android.os.Bundle;

/**
 * 连接状态的回调接口
 */

public interface ConnectionCallbacks {

    /**
     * 客户端与服务建立连接时调用
     *
     * @param i 额外的参数
     */
    void onConnected(Bundle i);

    /**
     * 连接中断时调用
     *
     * @param cause 原因
     */
    void onConnectionSuspended(int cause);

}
