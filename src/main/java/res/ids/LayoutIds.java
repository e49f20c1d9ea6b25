/*
 * Holds the integer resource identifier of one layout in a static field.
 */
package res.ids;

public final class LayoutIds {
    public static int layoutOne = 2131493027;
}
