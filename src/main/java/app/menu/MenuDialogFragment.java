/*
 * Abstract dialog fragment that lists menu entries vertically and reports the chosen one to its
 * host activity. A subclass chooses the entries in createMenuItems, for example one of the
 * prebuilt lists or items made from the int array that buildArguments stores and onCreate reads
 * back into pathResIds. onAttach requires the host to implement OnItemClickListener.
 * onViewInflated then wires the adapter, and a row click maps the view to its adapter position,
 * notifies the host and dismisses the dialog. Each item's id is a string resource id and its icon
 * is a drawable id.
 */
package app.menu;

import app.resources.ArrayIds;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.CommonUtils;

import dialog.BaseDialogFragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuDialogFragment extends BaseDialogFragment {
    /**
     * Filled in onCreate from the arguments. It stays null when there are no arguments or the key
     * is missing, which createItemsForIds turns into an empty list.
     */
    protected int[] pathResIds;

    /**
     * The result is meant for setArguments, so the ids survive fragment re-creation.
     */
    protected static Bundle buildArguments(int[] menuItemIds) {
        Bundle args = new Bundle();
        // Read back in onCreate under the same key, so both strings must change together.
        args.putIntArray("ARG_EXPLORER_ARRAY_PATHS_RES_ID", menuItemIds);
        return args;
    }

    /**
     * Items built from bare ids all get the same default icon.
     */
    private MenuItem2 createItemFromResId(int textId) {
        MenuItem2 item = new MenuItem2();
        item.setId(textId);
        final int DEFAULT_ICON = DrawableIds.TETRAHEDRON;
        item.setIcon(DEFAULT_ICON);
        return item;
    }

    private MenuItem2 createSecondaryItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_NEW_FILE);
        item.setIcon(DrawableIds.PICTO_MED2);
        return item;
    }

    private MenuItem2 createAddItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_ADD_FILE_AND_CLOSE_DIALOG);
        item.setIcon(android.R.drawable.ic_input_add);
        return item;
    }

    private MenuItem2 createViewItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_VIEW_FILE);
        item.setIcon(android.R.drawable.ic_menu_view);
        return item;
    }

    private MenuItem2 createSpeakItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_SPEAK_FILE);
        item.setIcon(android.R.drawable.ic_btn_speak_now);
        return item;
    }

    private MenuItem2 createDeleteItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_DELETE_FILE);
        item.setIcon(android.R.drawable.ic_menu_delete);
        return item;
    }

    private MenuItem2 createInfoItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_INFO_FILE);
        item.setIcon(android.R.drawable.ic_menu_info_details);
        return item;
    }

    private MenuItem2 createRotateItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_IMG_ROTATE);
        item.setIcon(android.R.drawable.ic_menu_rotate);
        return item;
    }

    private MenuItem2 createPlayItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_PLAY_FILE);
        item.setIcon(android.R.drawable.ic_media_play);
        return item;
    }

    private MenuItem2 createEditItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_EDIT_FILE);
        item.setIcon(android.R.drawable.ic_menu_edit);
        return item;
    }

    private MenuItem2 createSaveItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_SAVE_FILE);
        item.setIcon(android.R.drawable.ic_menu_save);
        return item;
    }

    private MenuItem2 createSaveAsItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_ADD_FILE_SAVE_AS);
        item.setIcon(android.R.drawable.ic_menu_save);
        return item;
    }

    private MenuItem2 createShareItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_SHARE_FILE);
        item.setIcon(android.R.drawable.ic_menu_share);
        return item;
    }

    private MenuItem2 createShareAllItem() {
        MenuItem2 item = new MenuItem2();
        item.setId(ResourceIds.MENU_SHARE_ALL_FILES);
        item.setIcon(android.R.drawable.ic_menu_share);
        return item;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.B_LAYOUT_DIALOG_MENU_GENERIC;
    }

    @Override
    protected void buildDialog(androidx.appcompat.app.AlertDialog.Builder builder) {
        setCustomView(builder);
        addDismissButton(builder);
    }

    /**
     * The click listener is set before the first layout pass creates rows, so every row gets it.
     * setHasFixedSize(true) tells RecyclerView that adapter changes do not alter its own size.
     */
    @Override
    protected void onViewInflated(View view) {
        final List<MenuItem2> items = createMenuItems();
        final MenuAdapter adapter = new MenuAdapter(activity, items);
        final RecyclerView recyclerView = view.findViewById(ViewIds.ACTIVITY_EDITOR_LISTVIEW);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the clicked row back to its index in the adapter's list. That index is the
                // position passed to the host.
                int index = recyclerView.getChildAdapterPosition(view);
                MenuItem2 item = adapter != null ? adapter.getItem(index) : null;
                dispatchItemClick(index, item);
            }
        });
    }

    /**
     * Throws at attach time when the host does not implement OnItemClickListener, so a dialog
     * shown from the wrong activity fails at once instead of on the first click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnItemClickListener) {
            itemClickListener = (OnItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement "
                    + OnItemClickListener.class.getSimpleName());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MenuItem2 item, int position);
    }

    /**
     * Set in onAttach and cleared in onDetach.
     */
    protected OnItemClickListener itemClickListener;

    /**
     * The number of titles sets the item count, so the icons array must have at least as many
     * entries. getResourceId returns 0 for a missing slot. Each icon resource id goes through
     * CommonUtils.getColorCompat and the returned int is stored. The TypedArray is recycled after
     * the loop, as the platform requires.
     */
    protected List<MenuItem2> loadItemsFromResources(Activity activity) {
        Resources resources = activity.getResources();
        String[] titles = resources.getStringArray(ArrayIds.MENU_TITLES);
        int iconsCount = titles.length;
        TypedArray typedArray = resources.obtainTypedArray(ArrayIds.MENU_ICONS);
        List<MenuItem2> result = new ArrayList<MenuItem2>(iconsCount);
        for (int i = 0; i < iconsCount; i++) {
            MenuItem2 menuItem = new MenuItem2();
            menuItem.setTitle(titles[i]);
            Context context = activity.getApplicationContext();
            int ico = CommonUtils.getColorCompat(
                    context,
                    typedArray.getResourceId(i, 0));
            menuItem.setIcon(ico);
            result.add(menuItem);
        }
        typedArray.recycle();
        return result;
    }

    /**
     * Called from onViewInflated each time the dialog view is built, so it should return a new
     * list.
     */
    protected abstract List<MenuItem2> createMenuItems();

    protected List<MenuItem2> createBasicMenuItems() {
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        result.add(createDeleteItem());
        result.add(createEditItem());
        result.add(createInfoItem());
        return result;
    }

    /**
     * Reads the array under the key that buildArguments wrote.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pathResIds = args.getIntArray("ARG_EXPLORER_ARRAY_PATHS_RES_ID");
        }
    }

    protected List<MenuItem2> createFullMenuItems() {
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        result.add(createPlayItem());
        result.add(createShareItem());
        result.add(createDeleteItem());
        result.add(createEditItem());
        result.add(createRotateItem());
        result.add(createInfoItem());
        result.add(createSpeakItem());
        return result;
    }

    /**
     * Index 4 of createFullMenuItems is the rotate entry (play 0, share 1, delete 2, edit 3,
     * rotate 4), so the result has six items. Reordering the full list would remove a different
     * entry.
     */
    protected List<MenuItem2> createTrimmedMenuItems() {
        List<MenuItem2> result = createFullMenuItems();
        final int ROTATE_INDEX = 4;
        result.remove(ROTATE_INDEX);
        return result;
    }

    protected List<MenuItem2> createPhotoMenuItems() {
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        result.add(createViewItem());
        result.add(createShareAllItem());
        result.add(createDeleteItem());
        result.add(createEditItem());
        result.add(createRotateItem());
        result.add(createInfoItem());
        return result;
    }

    /**
     * A null or empty array gives an empty list. Duplicate ids give duplicate rows.
     */
    protected List<MenuItem2> createItemsForIds(int[] ids) {
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        if (ids != null && ids.length > 0) {
            for (int textId : ids) {
                result.add(createItemFromResId(textId));
            }
        }
        return result;
    }

    protected List<MenuItem2> createMinimalMenuItems() {
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        result.add(createInfoItem());
        result.add(createSecondaryItem());
        return result;
    }

    /**
     * Builds the same two entries as createMinimalMenuItems.
     */
    protected List<MenuItem2> createCompactMenuItems() {
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        result.add(createInfoItem());
        result.add(createSecondaryItem());
        return result;
    }

    protected List<MenuItem2> createMediaMenuItems() {
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        result.add(createAddItem());
        result.add(createShareAllItem());
        result.add(createDeleteItem());
        result.add(createInfoItem());
        result.add(createSaveAsItem());
        result.add(createSaveItem());
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference after onDetach() keeps later clicks from reaching it.
        itemClickListener = null;
    }

    protected List<MenuItem2> createSaveMenuItems() {
        List<MenuItem2> result = new ArrayList<MenuItem2>();
        result.add(createAddItem());
        result.add(createSaveAsItem());
        result.add(createInfoItem());
        return result;
    }

    /**
     * Passes the item first and the adapter position second, matching onItemClick.
     */
    protected void dispatchItemClick(int position, MenuItem2 item) {
        if (itemClickListener != null) {
            // The listener runs before dismiss(), so the host sees the click even if dismiss() throws.
            // Nothing is forwarded after onDetach() clears the listener.
            itemClickListener.onItemClick(item, position);
        }
        // Exceptions from dismiss() are logged and swallowed so a click never propagates a failure.
        try {
            dismiss();

        } catch (Exception e) {
            logMessage(
                    "ko dismiss, EXCEPTION: "
                            + e);
        }
    }

}
