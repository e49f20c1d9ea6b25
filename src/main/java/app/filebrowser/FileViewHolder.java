/*
 * Binds one FileItem to a list row: a folder shows its raw name with the folder icon at the left,
 * and a file shows its name passed through stripExtensionAndTimestamp with no icon.
 */
package app.filebrowser;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;
import app.ui.FileNameUtils;
import app.model.FileItem;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

class FileViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final String tag=getClass().getSimpleName();
    private final int folderIconRes;


    FileViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(ViewIds.item_name);
        folderIconRes = DrawableIds.ic_folder;


    }

    private void log(String message) {
        CommonUtils.logDebug(tag, message);
    }

    /**
     * Returns without touching the row if the item or its file is null, so the row keeps what it
     * showed before.
     */
    void bind(FileItem item) {
        if (item == null) return;
        File file = item.getFile();
        if (file == null) return;

        boolean isDir = false;

        // If isDirectory throws, the error is logged and the entry is drawn as a file.
        try {
            isDir = file.isDirectory();

        } catch (Exception e) {
            log("ko isDirectory, EXCEPTION: " + e);
        }

        String name = file.getName();
        int res = 0;

        if (!isDir) {
            name = FileNameUtils.stripExtensionAndTimestamp(name);
        } else {
            res = folderIconRes;
        }

        if (nameView != null) {
            nameView.setText(name);
            // Resource 0 clears any folder icon left when the row is reused for a file.
            nameView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        }
    }
}
