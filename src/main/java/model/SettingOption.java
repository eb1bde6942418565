package model;

/**
 * One choice in a settings list: the label shown, the value it stands for, and whether it is the
 * current pick.
 */
public class SettingOption {
    private String name;
    private int value;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
