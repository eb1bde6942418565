package promotion;

/**
 * Stand-in for the promotion library's entry of its app list: one promoted app.
 */
public class AppItem {
    private final String name;
    private final String packageName;

    public AppItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
