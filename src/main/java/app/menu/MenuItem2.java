/*
 * Holds one menu row: id is the string resource used as its label, icon is a drawable id, and
 * title is only set by loadItemsFromResources.
 */
package app.menu;

public class MenuItem2 {
    private int icon;
    private String title;
    private int id;

    MenuItem2() {
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    void setId(int id) {
        this.id = id;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
