package app.savedstate.owner;

/**
 * Tag key shared by every place that sets or reads the view-tree owner.
 */
public final class ViewTagIds {
    // view tag id under which the owner is stored
    public static int viewTreeOwnerTag = 2131297076;
}
