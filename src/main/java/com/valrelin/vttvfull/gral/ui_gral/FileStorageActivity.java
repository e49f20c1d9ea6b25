/*
 * Lists the files kept in the app folder. After the content is set, it reads the folder path and
 * item names from the storage controller and hands them to a directory picker helper, which is
 * then attached to the activity. The helper is released and cleared in onDestroy before the base
 * class tears down.
 */
package com.valrelin.vttvfull.gral.ui_gral;

import android.app.Activity;
import android.os.Bundle;

import app.dialogs.DirectoryPickerHelper;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.ui.ShareIntents;
import base.VttvFeatureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the files stored in the app folder.
 */
public class FileStorageActivity extends VttvFeatureActivity implements DirectoryPickerHelper.PickerCallback {

    private DirectoryPickerHelper fileHelper;

    public static void launch(Activity activity) {
        ShareIntents.startActivity(activity, FileStorageActivity.class);
    }

    @Override
    protected int getTitleResId() {
        return ResourceIds.file_storage_title;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_file_storage;
    }

    @Override
    protected boolean hasSidePanel() {
        return true;
    }

    @Override
    protected void onDestroy() {
        releaseFileHelper();
        super.onDestroy();
    }

    @Override
    protected void afterContentSet(Bundle savedInstanceState) {
        super.afterContentSet(savedInstanceState);
        loadFiles();
    }

    private void loadFiles() {
        // Without a storage controller nothing is loaded and no helper is created.
        if(storageController == null)
            return;

        String folderPath = storageController.getFolderPath();
        List<String> names = storageController.getItemNames();
        if (names != null) {
            // The names are copied into a new ArrayList because the helper takes that concrete
            // type; a null list means no helper is started.
            ArrayList<String> safeNames = new ArrayList<>(names.size());
            safeNames.addAll(names);
            startFileLoad(folderPath, safeNames);
        }
    }

    private void startFileLoad(String folderPath, ArrayList<String> names) {
        // Builds a new helper on every call, with this activity as its picker callback.
        fileHelper = new DirectoryPickerHelper(activity, resources, prefs, this);
        fileHelper.setData(folderPath, names);
        fileHelper.attach(activity);
    }

    private void releaseFileHelper() {
        if (fileHelper != null) {
            fileHelper.release();
        }
        // The field is cleared even when it was already null, so release runs at most once for
        // each helper.
        fileHelper = null;
    }

}
