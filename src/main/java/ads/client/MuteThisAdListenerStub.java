/*
 * Converts an IBinder into a MuteThisAdListener. It returns the same-process object when the
 * binder has one registered under the interface descriptor, and otherwise wraps the binder in a
 * proxy that forwards calls across it.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.ib;

public abstract class MuteThisAdListenerStub extends ib implements MuteThisAdListener {
    
    public static MuteThisAdListener asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) {
            return null;
        }
        
        IInterface localInterface = 
                binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
        if (localInterface instanceof MuteThisAdListener) {
            return (MuteThisAdListener) localInterface;
        }
        return new MuteThisAdListenerProxy(binder);
    }
    
    protected MuteThisAdListenerStub() {
        super(null);
    }
}
