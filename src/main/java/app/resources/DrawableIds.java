/*
 * Exposes drawable resources as static int fields, each copied from its R.drawable id once when
 * the class initializes. Callers reach a drawable through the field, so renaming a field leaves
 * the drawable untouched. Pointing a field at another R id changes what every user of that field
 * shows. The fields are not final and so are not constant expressions, which rules them out as
 * switch case labels.
 */
package app.resources;

import com.valrelin.vttvfull.R;

/**
 * Holds drawable resource ids.
 **/
public final class DrawableIds {

    public static int adInfoBackground = R.drawable.ad_info_background;
    public static int adInfoIcon = R.drawable.ad_info_icon;
    public static int dialogIcon = R.drawable.dialog_icon;
    public static int editorBackground = R.drawable.editor_background;
    public static int editorBackgroundAlt = R.drawable.editor_background_alt;
    public static int editorBackgroundHighlight = R.drawable.editor_background_highlight;
    public static int error2_ripple = R.drawable.error2_ripple;
    public static int F = R.drawable.f;
    public static int g = R.drawable.g;
    public static int I = R.drawable.i;
    public static int ic_cursor_down = R.drawable.ic_cursor_down;
    public static int ic_cursor_to_left = R.drawable.ic_cursor_to_left;
    public static int ic_cursor_to_right = R.drawable.ic_cursor_to_right;
    public static int ic_cursor_up = R.drawable.ic_cursor_up;
    public static int ic_delete_last_letter = R.drawable.ic_delete_last_letter;
    public static int ic_delete_until_last_whitespace = R.drawable.ic_delete_until_last_whitespace;
    public static int ic_directory_chooser = R.drawable.ic_directory_chooser;
    public static int ic_favorite_dialog = R.drawable.ic_favorite_dialog;
    public static int ic_folder = R.drawable.ic_folder;
    public static int ic_forward_delete = R.drawable.ic_forward_delete;
    public static int ic_start_new_line = R.drawable.ic_start_new_line;
    public static int ic_warning = R.drawable.ic_warning;
    public static int icon_idle = R.drawable.icon_idle;
    public static int icon_recording = R.drawable.icon_recording;
    /**
     * iconPlay and iconStop map to icon_play and icon_stop, while the separate playIcon field
     * below maps to play_icon, a different drawable.
     */
    public static int iconPlay = R.drawable.icon_play;
    public static int iconStop = R.drawable.icon_stop;
    /**
     * Java names are case-sensitive, so M and m are two fields: M holds R.drawable.m_alt and m
     * holds R.drawable.m.
     */
    public static int M = R.drawable.m_alt;
    public static int m = R.drawable.m;
    public static int messageIcon = R.drawable.message_icon;
    public static int micOff = R.drawable.mic_off;
    public static int micOn = R.drawable.mic_on;
    public static int n = R.drawable.n;
    /**
     * The opt…Icon fields and the option…Icon fields below map to two distinct sets of drawables,
     * opt*_icon and option*_icon. Their numbers skip values and are not indexes.
     */
    public static int opt10Icon = R.drawable.opt10_icon;
    public static int opt15Icon = R.drawable.opt15_icon;
    public static int opt27Icon = R.drawable.opt27_icon;
    public static int opt5Icon = R.drawable.opt5_icon;
    public static int opt6Icon = R.drawable.opt6_icon;
    public static int opt7Icon = R.drawable.opt7_icon;
    public static int opt8Icon = R.drawable.opt8_icon;
    public static int opt9Icon = R.drawable.opt9_icon;
    public static int option0Icon = R.drawable.option0_icon;
    public static int option10Icon = R.drawable.option10_icon;
    public static int option11Icon = R.drawable.option11_icon;
    public static int option13Icon = R.drawable.option13_icon;
    public static int option14Icon = R.drawable.option14_icon;
    public static int option15Icon = R.drawable.option15_icon;
    public static int option16Icon = R.drawable.option16_icon;
    public static int option17Icon = R.drawable.option17_icon;
    public static int option18Icon = R.drawable.option18_icon;
    public static int option2Icon = R.drawable.option2_icon;
    public static int option7Icon = R.drawable.option7_icon;
    public static int option8Icon = R.drawable.option8_icon;
    public static int option9Icon = R.drawable.option9_icon;
    public static int options_icon = R.drawable.options_icon;
    public static int p = R.drawable.p;
    /**
     * PICTO_MED2 and TETRAHEDRON are upper-case fields over the lower-case resources picto_med2
     * and tetrahedron.
     */
    public static int PICTO_MED2 = R.drawable.picto_med2;
    public static int playIcon = R.drawable.play_icon;
    public static int q = R.drawable.q;
    /**
     * recorderPlay and recorderStop are distinct from iconPlay, iconStop and playIcon, each naming
     * its own drawable.
     */
    public static int recorderPlay = R.drawable.recorder_play;
    public static int recorderStop = R.drawable.recorder_stop;
    public static int s = R.drawable.s;
    public static int shareIcon = R.drawable.share_icon;
    public static int TETRAHEDRON = R.drawable.tetrahedron;
    public static int toggle_idle = R.drawable.toggle_idle;
    public static int tts = R.drawable.tts;
    public static int ttsHelpIcon = R.drawable.tts_help_icon;
    public static int u = R.drawable.u;
}
