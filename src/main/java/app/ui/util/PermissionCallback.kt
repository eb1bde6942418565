package app.ui.util

import ve.PermissionItem

/**
 * The answer of the promotion library's permission request on the gallery home: the permissions
 * it did not get; true when the answer was handled.
 */
interface PermissionCallback {
    fun onPermissionsResult(nonPermissions: ArrayList<PermissionItem>): Boolean
}
