package gift;

/**
 * Stand-in for the promotion library's gift entry: one promoted app shown by the gift switch.
 */
public class GiftItem {
    private final String name;
    private final String packageName;

    public GiftItem(String name, String packageName) {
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
