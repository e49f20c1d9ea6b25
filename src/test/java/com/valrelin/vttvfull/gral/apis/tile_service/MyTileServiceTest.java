/*
 * Checks that a click on the quick-settings tile starts VttvActivity with the
 * PARAM_FROM_MY_TILE_SERVICE flag set. The test binds the service with a binder that hands back a
 * proxy IQSService, then reads the PendingIntent that the proxy captured from startActivity.
 */
package com.valrelin.vttvfull.gral.apis.tile_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.TileService;

import com.valrelin.vttvfull.vttv.ui.VttvActivity;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The quick-settings tile opens the main screen. System UI, the tile's host, binds the
 * service with its IQSService binder; here a proxy of that binder records the activity it is asked
 * to start.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTileServiceTest {

    @Test
    public void clickOpensTheMainScreen() {
        AtomicReference<PendingIntent> started = new AtomicReference<>();
        // A dynamic proxy stands in for System UI's service, and args[1] of startActivity is the
        // PendingIntent to launch.
        IQSService host = (IQSService) Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[]{IQSService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("startActivity")) started.set((PendingIntent) args[1]);
                    // A null return from a proxy method whose result is a primitive boolean would
                    // throw, so boolean methods answer false and all others null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning the proxy from queryLocalInterface lets the AIDL asInterface call use
                // it directly instead of wrapping the binder in a remote stub.
                return host;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder(TileService.EXTRA_SERVICE, binder);
        MyTileService tile = Robolectric.setupService(MyTileService.class);
        // onBind reads the binder from EXTRA_SERVICE, and the click below needs that binder in
        // place.
        tile.onBind(new Intent().putExtras(extras));

        tile.onClick();

        // Robolectric keeps the Intent wrapped in the PendingIntent, so the launched screen and
        // its extras can be checked.
        Intent next = shadowOf(started.get()).getSavedIntent();
        assertEquals(VttvActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("PARAM_FROM_MY_TILE_SERVICE", false));
    }
}
