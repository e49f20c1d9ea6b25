/*
 * Drives a SavedStateRegistry for a SavedStateOwner. Attaching has to happen while the owner's
 * lifecycle is still INITIALIZED; it registers a Recreator observer and binds the registry to that
 * lifecycle. performRestore then feeds the saved Bundle in before the owner reaches STARTED, and
 * performSave writes the registry's state out. Instances come from the single Factory.
 */
package app.savedstate.owner;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

public final class SavedStateRestarter {

    public static final Factory FACTORY = new Factory();

    private final SavedStateOwner owner;
    private final SavedStateRegistry savedStateRegistry = new SavedStateRegistry();
    /**
     * Set once performAttach succeeds, so that performRestore attaches on its first call only when
     * no attach has happened yet.
     */
    private boolean restored;

    private SavedStateRestarter(SavedStateOwner owner) {
        this.owner = owner;
    }

    public static SavedStateRestarter create(SavedStateOwner owner) {
        return FACTORY.create(owner);
    }

    public void performRestore(Bundle savedState) {
        if (!restored) {
            performAttach();
        }
        Lifecycle lifecycle = owner.getLifecycle();
        // Restoring at STARTED or any later state throws.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("performRestore cannot be called when owner is " + lifecycle.getCurrentState());
        } else {
            savedStateRegistry.performRestore(savedState);
        }
    }

    public SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistry;
    }

    public void performSave(Bundle outBundle) {
        savedStateRegistry.performSave(outBundle);
    }

    public static final class Factory {
        public SavedStateRestarter create(SavedStateOwner owner) {
            return new SavedStateRestarter(owner);
        }

        private Factory() {}
    }

    public void performAttach() {
        Lifecycle lifecycle = owner.getLifecycle();
        // Any state other than INITIALIZED throws, so a restarter created after the owner's
        // initialization cannot attach.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.addObserver(new Recreator(owner));
            savedStateRegistry.performAttach(lifecycle);
            restored = true;
            return;
        }
    }

}
