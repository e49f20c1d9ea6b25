/*
 * A lifecycle owner that also exposes the SavedStateRegistry holding its state.
 */
package app.savedstate.owner;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateOwner extends LifecycleOwner {

    SavedStateRegistry getSavedStateRegistry();

}
