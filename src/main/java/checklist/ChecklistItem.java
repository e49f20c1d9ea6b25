/*
 * Holds one checklist row: the icon resource id, label and row index are fixed at construction,
 * while the checked flag and a highlight flag can change. isSelected simply returns isChecked, and
 * highlighted starts false. Its accessors are package-private.
 */
package checklist;

/**
 * Modela una entrada de la lista (icono, etiqueta y estado chequeado).
 */
public class ChecklistItem {
    private final int iconRes;
    private final String label;
    private boolean checked;
    private final int position;
    private boolean highlighted;

    public ChecklistItem(int iconRes, String label, boolean checked, int position) {
        this.iconRes = iconRes;
        this.label = label;
        this.checked = checked;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return isChecked();
    }

    public String getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isChecked() {
        return checked;
    }

    boolean isHighlighted() {
        return highlighted;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
