package unnamed;

/**
 * One status or saved file. checked is the selection tick in the saved grid and the "already
 * saved" mark in the status strip; selectable is true while the grid is in selection mode; saved
 * marks a status whose copy exists in the save folder.
 */
public class StatusItem {

    private final String name;
    private final String path;
    private boolean checked;
    private boolean selectable;
    private final boolean saved;

    public StatusItem(String name, String path, boolean checked, boolean selectable, boolean saved) {
        this.name = name;
        this.path = path;
        this.checked = checked;
        this.selectable = selectable;
        this.saved = saved;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSaved() {
        return saved;
    }
}
