/*
 * Turns a Quick Settings tile into a launcher for VttvActivity: each tap resets the tile to
 * inactive, opens the activity with an extra that marks the tile as the source, and collapses the
 * shade. On API level UPSIDE_DOWN_CAKE and above the launch goes through a PendingIntent; below
 * that it uses the plain Intent overload.
 */
package com.valrelin.vttvfull.gral.apis.tile_service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.valrelin.vttvfull.vttv.ui.VttvActivity;

public class MyTileService extends TileService {

    @SuppressLint("StartActivityAndCollapseDeprecated")
    @Override
    public void onClick() {
        super.onClick();
        Tile tile = getQsTile();
        if (tile != null) {
            // The tile is put back to inactive on every click, so it never stays shown as toggled
            // on; it acts only as a button.
            tile.setState(Tile.STATE_INACTIVE);
            tile.updateTile();
        }

        Intent i = new Intent(getApplicationContext(), VttvActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("PARAM_FROM_MY_TILE_SERVICE", true);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent that already
        // exists, and FLAG_IMMUTABLE is required for this call on recent platforms.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Newer platforms get the PendingIntent overload; older ones get the Intent overload, the
        // deprecated call that the SuppressLint annotation covers.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            startActivityAndCollapse(pendingIntent);
        } else {
            startActivityAndCollapse(i);
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        // update tile with inactive state
        Tile tile = getQsTile();
        // A newly added tile starts inactive, the same state onClick leaves it in.
        if (tile != null) {
            tile.setState(Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }
}
