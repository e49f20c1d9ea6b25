/*
 * Holds integer resource identifiers for two views in static fields.
 */
package res.ids;

public final class ViewIds {
    public static int viewOne = 2131296768;
    public static int viewTwo = 2131296769;
}
