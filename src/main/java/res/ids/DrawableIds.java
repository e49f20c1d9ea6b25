/*
 * Holds integer resource identifiers for three drawables in non-final static fields.
 */
package res.ids;

public final class DrawableIds {
    public static int drawableOne = 2131230840;
    public static int drawableTwo = 2131230841;
    public static int drawableThree = 2131230842;
}
