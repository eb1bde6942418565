package app.gallery.callback

import listener.ViewLifecycleListener

/**
 * Listener interface for handling Toolbar-specific actions and visibility control.
 * Extends [ViewLifecycleListener] and adds callbacks for toolbar visibility.
 */
interface ToolbarListener : ViewLifecycleListener {
    /**
     * Displays the toolbar.
     */
    fun showToolBar() {}

    /**
     * Hides the toolbar.
     */
    fun hideToolBar() {
    }
}
