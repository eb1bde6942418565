package menu;

/**
 * One entry of a menu list (OptionAdapter): its id, its title and its status, 0 plain, 4 checked,
 * 8 selected.
 */
public class Layer {
    private final int id;
    private final CharSequence title;
    private int status;

    public Layer(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
