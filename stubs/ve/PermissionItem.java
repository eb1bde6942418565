package ve;

/**
 * Stand-in for the promotion library's entry of a permission it asked for and did not get.
 */
public class PermissionItem {
    private final String permission;

    public PermissionItem(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
