/*
 * Exposes layout resources as static int fields, each copied from its R.layout id once at class
 * initialization. Since the fields are not final, they are not constant expressions and cannot be
 * switch case labels.
 */
package app.resources;

import com.valrelin.vttvfull.R;

/**
 * Holds layout resource ids.
 **/
public final class LayoutRes {

    public static int activity_about = R.layout.activity_about;
    public static int activity_explorer = R.layout.activity_explorer;
    public static int activity_file_storage = R.layout.activity_file_storage;
    public static int activity_grabadora = R.layout.activity_grabadora;
    public static int activity_info_offline = R.layout.activity_info_offline;
    public static int activity_permissions_info = R.layout.activity_permissions_info;
    public static int activity_privacy_policy = R.layout.activity_privacy_policy;
    public static int activity_tabs = R.layout.activity_tabs;
    /**
     * altStatusIcon and defaultStatusIcon are camel-case fields over alt_status_icon and
     * default_status_icon.
     */
    public static int altStatusIcon = R.layout.alt_status_icon;
    /**
     * The upper-case B_ names map to the lower-case layouts b_dialog_row_explorer and
     * b_layout_dialog_menu_generic.
     */
    public static int B_DIALOG_ROW_EXPLORER = R.layout.b_dialog_row_explorer;
    public static int B_LAYOUT_DIALOG_MENU_GENERIC = R.layout.b_layout_dialog_menu_generic;
    public static int checklistRow = R.layout.checklist_row;
    public static int colorGridDialog = R.layout.color_grid_dialog;
    public static int defaultStatusIcon = R.layout.default_status_icon;
    public static int defaultType = R.layout.default_type;
    public static int dialog_directory_chooser = R.layout.dialog_directory_chooser;
    public static int dialog_favorite = R.layout.dialog_favorite;
    public static int dialog_file_actions = R.layout.dialog_file_actions;
    public static int dialog_name_description = R.layout.dialog_name_description;
    public static int dialogContent = R.layout.dialog_content;
    public static int file_browser_row = R.layout.file_browser_row;
    public static int fragment_file_browser = R.layout.fragment_file_browser;
    public static int fragmentPageList = R.layout.fragment_page_list;
    public static int itemEditorPage = R.layout.item_editor_page;
    public static int itemNumberDialog = R.layout.item_number_dialog;
    public static int layout_default = R.layout.layout_default;
    /**
     * layout_scroll_partial and scrollPartial, three lines below, point at two separate layouts:
     * layout_scroll_partial and scroll_partial.
     */
    public static int layout_scroll_partial = R.layout.layout_scroll_partial;
    /**
     * p holds R.layout.p, a layout id. DrawableIds has its own p field for R.drawable.p, and the
     * two ids are not interchangeable.
     */
    public static int p = R.layout.p;
    public static int notificationRecognitionTts = R.layout.notification_recognition_tts;
    public static int scrollPartial = R.layout.scroll_partial;
}
