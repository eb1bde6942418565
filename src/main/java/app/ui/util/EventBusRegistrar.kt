/*
 * Wraps the default EventBus so that registering an already registered subscriber, or
 * unregistering one that is not registered, does nothing instead of reaching the bus.
 */
package app.ui.util

import org.greenrobot.eventbus.EventBus

/**
 * EventBus 注册管理器
 * 提供安全的注册/注销能力，防止重复操作
 */
object EventBusRegistrar {

    fun register(subscriber: Any) {
        val eventBus = EventBus.getDefault()
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber)
        }
    }
}
