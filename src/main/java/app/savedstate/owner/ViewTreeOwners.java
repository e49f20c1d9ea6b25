/*
 * Stores a SavedStateOwner on a view as a tag keyed by ViewTagIds.viewTreeOwnerTag.
 */
package app.savedstate.owner;

import android.view.View;

public final class ViewTreeOwners {
    public static void setViewTreeOwner(View view, SavedStateOwner viewTreeOwner) {
        view.setTag(ViewTagIds.viewTreeOwnerTag, viewTreeOwner);
    }
}
