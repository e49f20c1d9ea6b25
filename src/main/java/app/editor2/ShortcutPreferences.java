/*
 * Stores editor settings in the context's default SharedPreferences, with every key name looked up
 * from a string resource by id. It keeps 29 boolean options, each read with its own default and
 * written with apply(), and a layout that puts 29 named shortcut views into numbered slots 1 to
 * 29. The layout is kept in two maps that must agree: each view's slot under a position key, and
 * each slot's view under a view-in-position key. When nothing is stored, both maps fall back to
 * the same layout, CHECK_BOX at 1 through EXPAND at 29. Layout changes go through swapPositions,
 * which writes both maps together. resetPositionMap returns the layout to its defaults and
 * restoreDefaults does the same for the options.
 */
package app.editor2;

import app.ui.CommonUtils;

import app.resources.ResourceIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

/**
 * Nothing is cached in fields; every read and write goes straight to SharedPreferences, so the
 * layout seen here always reflects the latest committed swap.
 */
class ShortcutPreferences{

    /**
     * Every helper checks this for null and then returns the caller's default or writes nothing.
     */
    private final SharedPreferences preferences;
    /**
     * Used only to turn ResourceIds ids into preference key strings; if it is null, every read
     * returns its default and every write does nothing.
     */
    private final Resources res;
    /**
     * Simple name of the runtime class, used as the log tag by the two layout writers.
     */
    private final String tag = this.getClass().getSimpleName();

    /**
     * The context only locates the preference file; the key names come from the resources passed
     * alongside it.
     */
    ShortcutPreferences(Context context, Resources resources){
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.res = resources;
    }

    private boolean readBoolean(int key, boolean defValue){
        if(preferences == null || res == null) return defValue;
        // res.getString throws Resources.NotFoundException for an id with no string, so every id
        // passed to these helpers must name a string resource.
        String auxKey = res.getString(key);
        return preferences.getBoolean(auxKey, defValue);
    }
    /**
     * Returns the stored slot of a view name, or that name's default slot when nothing is stored;
     * for example "COMA" gives 3 until a swap moves it. Null and any name not listed give 0, which
     * is not a valid slot, so callers treat 0 as not found.
     */
    private int positionOf(String key) {
        if (key == null) return 0;
        switch (key) {
            // These fallback slots must match the views that keyAt falls back to for the same
            // slots; otherwise unstored state would show one view in two slots.
            case "CHECK_BOX": return readInt(ResourceIds.position_check_box, 1);
            case "PUNTO": return readInt(ResourceIds.position_punto, 2);
            case "COMA": return readInt(ResourceIds.position_coma, 3);
            case "PUNTOCOMA": return readInt(ResourceIds.position_puntocoma, 4);
            case "DOSPUNTOS": return readInt(ResourceIds.position_dospuntos, 5);
            case "EXCLAMACION": return readInt(ResourceIds.position_exclamacion, 6);
            case "INTERROGACION": return readInt(ResourceIds.position_interrogacion, 7);
            case "START_NEW_LINE": return readInt(ResourceIds.position_start_new_line, 8);
            case "WHITESPACE": return readInt(ResourceIds.position_whitespace, 9);
            case "DELETE_LAST_LETTER": return readInt(ResourceIds.position_delete_last_letter, 10);
            case "DELETE_UNTIL_LAST_WHITESPACE": return readInt(ResourceIds.position_delete_until_last_whitespace, 11);
            case "ARROBA": return readInt(ResourceIds.position_arroba, 12);
            case "GUION": return readInt(ResourceIds.position_guion, 13);
            case "DOLAR": return readInt(ResourceIds.position_dolar, 14);
            case "PORCENTAJE": return readInt(ResourceIds.position_porcentaje, 15);
            case "PARENTESIS_ABRIR": return readInt(ResourceIds.position_parentesis_abrir, 16);
            case "PARENTESIS_CERRAR": return readInt(ResourceIds.position_parentesis_cerrar, 17);
            case "EXCLAMACION_INICIO": return readInt(ResourceIds.position_exclamacion_inicio, 18);
            case "INTERROGACION_INICIO": return readInt(ResourceIds.position_interrogacion_inicio, 19);
            case "LOWERCASE": return readInt(ResourceIds.position_lowercase, 20);
            case "UPPERCASE": return readInt(ResourceIds.position_uppercase, 21);
            case "CAPITALIZE": return readInt(ResourceIds.position_capitalize, 22);
            case "RESULTS": return readInt(ResourceIds.position_results, 23);
            case "CURSOR_TO_LEFT": return readInt(ResourceIds.position_cursor_to_left, 24);
            case "CURSOR_TO_RIGHT": return readInt(ResourceIds.position_cursor_to_right, 25);
            case "CURSOR_UP": return readInt(ResourceIds.position_cursor_up, 26);
            case "CURSOR_DOWN": return readInt(ResourceIds.position_cursor_down, 27);
            case "FORWARD_DELETE": return readInt(ResourceIds.position_forward_delete, 28);
            case "EXPAND": return readInt(ResourceIds.position_expand, 29);
            // Matching is case-sensitive, so "coma" also lands here and gives 0.
            default: return 0;
        }
    }
    /**
     * If the key holds a value of another type, getInt throws ClassCastException instead of
     * returning the default.
     */
    private int readInt(int keyId, int defValue){
        if(preferences == null || res == null) return defValue;
        String auxKey = res.getString(keyId);
        return preferences.getInt(auxKey, defValue);
    }
    /**
     * Also returns defValue when the key is absent. A slot written with a null name is removed
     * rather than stored, so it reads as absent.
     */
    private String readString(int keyId, String defValue){
        if(preferences == null || res == null) return defValue;
        String auxKey = res.getString(keyId);
        return preferences.getString(auxKey, defValue);
    }
    /**
     * apply() updates the in-memory map at once and writes the file in the background, so failures
     * aren't reported here.
     */
    private void writeBoolean(int keyId, boolean value){
        if(preferences == null || res == null) return;
        preferences.edit().putBoolean(res.getString(keyId),value).apply();
    }
    /**
     * Writes only the view-to-slot side of the layout. Called on its own, it leaves the
     * slot-to-view side out of step, so it is paired with setViewInPosition as swapPositions does.
     */
    private void setPositionInView(int position, String viewName) {
        CommonUtils.logInfo(tag, "setPositionInView: " + viewName + ", " + position);
        // A switch on a null String throws NullPointerException, hence this return; the log line
        // above still runs for null.
        if (viewName == null) return;
        switch (viewName) {
            case "CHECK_BOX":
                writeInt(ResourceIds.position_check_box, position);
                break;
            case "PUNTO":
                writeInt(ResourceIds.position_punto, position);
                break;
            case "COMA":
                writeInt(ResourceIds.position_coma, position);
                break;
            case "PUNTOCOMA":
                writeInt(ResourceIds.position_puntocoma, position);
                break;
            case "DOSPUNTOS":
                writeInt(ResourceIds.position_dospuntos, position);
                break;
            case "EXCLAMACION":
                writeInt(ResourceIds.position_exclamacion, position);
                break;
            case "INTERROGACION":
                writeInt(ResourceIds.position_interrogacion, position);
                break;
            case "START_NEW_LINE":
                writeInt(ResourceIds.position_start_new_line, position);
                break;
            case "WHITESPACE":
                writeInt(ResourceIds.position_whitespace, position);
                break;
            case "DELETE_LAST_LETTER":
                writeInt(ResourceIds.position_delete_last_letter, position);
                break;
            case "DELETE_UNTIL_LAST_WHITESPACE":
                writeInt(ResourceIds.position_delete_until_last_whitespace, position);
                break;
            case "ARROBA":
                writeInt(ResourceIds.position_arroba, position);
                break;
            case "GUION":
                writeInt(ResourceIds.position_guion, position);
                break;
            case "DOLAR":
                writeInt(ResourceIds.position_dolar, position);
                break;
            case "PORCENTAJE":
                writeInt(ResourceIds.position_porcentaje, position);
                break;
            case "PARENTESIS_ABRIR":
                writeInt(ResourceIds.position_parentesis_abrir, position);
                break;
            case "PARENTESIS_CERRAR":
                writeInt(ResourceIds.position_parentesis_cerrar, position);
                break;
            case "EXCLAMACION_INICIO":
                writeInt(ResourceIds.position_exclamacion_inicio, position);
                break;
            case "INTERROGACION_INICIO":
                writeInt(ResourceIds.position_interrogacion_inicio, position);
                break;
            case "LOWERCASE":
                writeInt(ResourceIds.position_lowercase, position);
                break;
            case "UPPERCASE":
                writeInt(ResourceIds.position_uppercase, position);
                break;
            case "CAPITALIZE":
                writeInt(ResourceIds.position_capitalize, position);
                break;
            case "RESULTS":
                writeInt(ResourceIds.position_results, position);
                break;
            case "CURSOR_TO_LEFT":
                writeInt(ResourceIds.position_cursor_to_left, position);
                break;
            case "CURSOR_TO_RIGHT":
                writeInt(ResourceIds.position_cursor_to_right, position);
                break;
            case "CURSOR_UP":
                writeInt(ResourceIds.position_cursor_up, position);
                break;
            case "CURSOR_DOWN":
                writeInt(ResourceIds.position_cursor_down, position);
                break;
            case "FORWARD_DELETE":
                writeInt(ResourceIds.position_forward_delete, position);
                break;
            case "EXPAND":
                writeInt(ResourceIds.position_expand, position);
                break;
        }
    }

    /**
     * commit() writes to disk synchronously and blocks the calling thread until done; the lint
     * suppression silences the warning that suggests apply().
     */
    @SuppressLint("ApplySharedPref")
    private void writeInt(int keyId, int value){
        if(preferences == null || res == null) return;
        preferences.edit().putInt(res.getString(keyId),value).commit();
    }
    /**
     * Commits synchronously like writeInt. A null value removes the key, so the next keyAt for
     * that slot returns the slot's default view again.
     */
    @SuppressLint("ApplySharedPref")
    private void writeString(int keyId, String value){
        if(preferences == null || res == null) return;
        preferences.edit().putString(res.getString(keyId), value).commit();
    }

    /**
     * Writes only the slot-to-view side. Positions outside 1 to 29 match no case and write
     * nothing, including the 0 that positionOf returns for unknown names.
     */
    private void setViewInPosition(String viewName, int position) {
        CommonUtils.logInfo(tag, "setViewInPosition: " + viewName + ", " + position);
        switch (position) {
            case 1:
                writeString(ResourceIds.view_in_position_1, viewName);
                break;
            case 2:
                writeString(ResourceIds.view_in_position_2, viewName);
                break;
            case 3:
                writeString(ResourceIds.view_in_position_3, viewName);
                break;
            case 4:
                writeString(ResourceIds.view_in_position_4, viewName);
                break;
            case 5:
                writeString(ResourceIds.view_in_position_5, viewName);
                break;
            case 6:
                writeString(ResourceIds.view_in_position_6, viewName);
                break;
            case 7:
                writeString(ResourceIds.view_in_position_7, viewName);
                break;
            case 8:
                writeString(ResourceIds.view_in_position_8, viewName);
                break;
            case 9:
                writeString(ResourceIds.view_in_position_9, viewName);
                break;
            case 10:
                writeString(ResourceIds.view_in_position_10, viewName);
                break;
            case 11:
                writeString(ResourceIds.view_in_position_11, viewName);
                break;
            case 12:
                writeString(ResourceIds.view_in_position_12, viewName);
                break;
            case 13:
                writeString(ResourceIds.view_in_position_13, viewName);
                break;
            case 14:
                writeString(ResourceIds.view_in_position_14, viewName);
                break;
            case 15:
                writeString(ResourceIds.view_in_position_15, viewName);
                break;
            case 16:
                writeString(ResourceIds.view_in_position_16, viewName);
                break;
            case 17:
                writeString(ResourceIds.view_in_position_17, viewName);
                break;
            case 18:
                writeString(ResourceIds.view_in_position_18, viewName);
                break;
            case 19:
                writeString(ResourceIds.view_in_position_19, viewName);
                break;
            case 20:
                writeString(ResourceIds.view_in_position_20, viewName);
                break;
            case 21:
                writeString(ResourceIds.view_in_position_21, viewName);
                break;
            case 22:
                writeString(ResourceIds.view_in_position_22, viewName);
                break;
            case 23:
                writeString(ResourceIds.view_in_position_23, viewName);
                break;
            case 24:
                writeString(ResourceIds.view_in_position_24, viewName);
                break;
            case 25:
                writeString(ResourceIds.view_in_position_25, viewName);
                break;
            case 26:
                writeString(ResourceIds.view_in_position_26, viewName);
                break;
            case 27:
                writeString(ResourceIds.view_in_position_27, viewName);
                break;
            case 28:
                writeString(ResourceIds.view_in_position_28, viewName);
                break;
            case 29:
                writeString(ResourceIds.view_in_position_29, viewName);
                break;
        }
    }

    /**
     * Defaults differ per option: 21, 22, 23 and 25 fall back to false, while 24 and 26 to 29 fall
     * back to true.
     */
    boolean isOption21(){ return readBoolean(ResourceIds.option_21, false); }

    boolean isOption22(){ return readBoolean(ResourceIds.option_22, false); }

    boolean isOption23() { return readBoolean(ResourceIds.option_23, false); }

    boolean isOption24(){ return readBoolean(ResourceIds.option_24, true); }

    boolean isOption25(){ return readBoolean(ResourceIds.option_25, false); }

    boolean isOption26(){ return readBoolean(ResourceIds.option_26, true); }

    boolean isOption27(){
        return readBoolean(ResourceIds.option_27, true);
    }

    boolean isOption28(){
        return readBoolean(ResourceIds.option_28, true);
    }

    boolean isOption29() { return readBoolean(ResourceIds.option_29, true); }

    /**
     * Puts every view in its default slot through a series of swaps. The targets are all distinct,
     * so once a view is placed, no later swap in this list moves it, as long as the two maps
     * agreed beforehand. The order of calls, such as COMA before PUNTO, therefore doesn't change
     * the result. Example: with PUNTO at 5 and DOSPUNTOS at 2, the PUNTO call moves DOSPUNTOS to
     * 5, where its own call later finds it. Each swap makes four synchronous commits, 116 in all.
     */
    void resetPositionMap() {
        swapPositions("CHECK_BOX", 1);
        swapPositions("COMA", 3);
        swapPositions("PUNTO", 2);
        swapPositions("PUNTOCOMA", 4);
        swapPositions("DOSPUNTOS", 5);
        swapPositions("EXCLAMACION", 6);
        swapPositions("INTERROGACION", 7);
        swapPositions("START_NEW_LINE", 8);
        swapPositions("WHITESPACE", 9);
        swapPositions("DELETE_LAST_LETTER", 10);
        swapPositions("DELETE_UNTIL_LAST_WHITESPACE", 11);
        swapPositions("ARROBA", 12);
        swapPositions("GUION", 13);
        swapPositions("DOLAR", 14);
        swapPositions("PORCENTAJE", 15);
        swapPositions("PARENTESIS_ABRIR", 16);
        swapPositions("PARENTESIS_CERRAR", 17);
        swapPositions("EXCLAMACION_INICIO", 18);
        swapPositions("INTERROGACION_INICIO", 19);
        swapPositions("LOWERCASE", 20);
        swapPositions("UPPERCASE", 21);
        swapPositions("CAPITALIZE", 22);
        swapPositions("RESULTS", 23);
        swapPositions("CURSOR_TO_LEFT", 24);
        swapPositions("CURSOR_TO_RIGHT", 25);
        swapPositions("CURSOR_UP", 26);
        swapPositions("CURSOR_DOWN", 27);
        swapPositions("FORWARD_DELETE", 28);
        swapPositions("EXPAND", 29);
    }

    /**
     * Option setters write through apply(), unlike the layout writers, which commit.
     */
    void setOption17(boolean how_expand) {
        writeBoolean(ResourceIds.option_17, how_expand);
    }

    void setOption4(boolean how_expand){
        writeBoolean(ResourceIds.option_4, how_expand);
    }

    void setOption5(boolean how_expand){
        writeBoolean(ResourceIds.option_5, how_expand);
    }


    /**
     * Turns positionOf into display text. A result of 0 gives "", whether it came from null, an
     * unknown name or a stored 0; any other slot gives its digits, so "EXPAND" with nothing stored
     * gives "29".
     */
    String positionString(String tag) {
        int value = positionOf(tag);
        if(value != 0){
            try{
                return String.valueOf(value);
            }catch (Exception ex){
                return "";
            }
        }else{
            return "";
        }
    }


    void setOption18(boolean how) { writeBoolean(ResourceIds.option_18, how); }

    void setOption20(boolean how) {
        writeBoolean(ResourceIds.option_20, how);
    }

    void setOption1(boolean how_expand){
        writeBoolean(ResourceIds.option_1, how_expand);
    }

    void setOption14(boolean how_expand){
        writeBoolean(ResourceIds.option_14, how_expand);
    }

    void setOption7(boolean how_expand){
        writeBoolean(ResourceIds.option_7, how_expand);
    }

    void setOption8(boolean how_expand){
        writeBoolean(ResourceIds.option_8, how_expand);
    }

    void setOption10(boolean how) {
        writeBoolean(ResourceIds.option_10, how);
    }

    boolean isOption19() {
        return readBoolean(ResourceIds.option_19, false);
    }

    /**
     * Reverse of positionOf: returns the view stored in slot i, or the slot's default view when
     * nothing is stored, so slot 2 gives "PUNTO". Any i outside 1 to 29 gives "" without reading
     * preferences.
     */
    String keyAt(int i) {
        switch (i) {
            // Java tries every numbered case before taking default, so placing default first
            // changes nothing.
            default: return "";
            case 1: return readString(ResourceIds.view_in_position_1, "CHECK_BOX");
            case 2: return readString(ResourceIds.view_in_position_2, "PUNTO");
            case 3: return readString(ResourceIds.view_in_position_3, "COMA");
            case 4: return readString(ResourceIds.view_in_position_4, "PUNTOCOMA");
            case 5: return readString(ResourceIds.view_in_position_5, "DOSPUNTOS");
            case 6: return readString(ResourceIds.view_in_position_6, "EXCLAMACION");
            case 7: return readString(ResourceIds.view_in_position_7, "INTERROGACION");
            case 8: return readString(ResourceIds.view_in_position_8, "START_NEW_LINE");
            case 9: return readString(ResourceIds.view_in_position_9, "WHITESPACE");
            case 10:
                return readString(ResourceIds.view_in_position_10, "DELETE_LAST_LETTER");
            case 11:
                return readString(ResourceIds.view_in_position_11, "DELETE_UNTIL_LAST_WHITESPACE");
            case 12: return readString(ResourceIds.view_in_position_12, "ARROBA");
            case 13: return readString(ResourceIds.view_in_position_13, "GUION");
            case 14: return readString(ResourceIds.view_in_position_14, "DOLAR");
            case 15: return readString(ResourceIds.view_in_position_15, "PORCENTAJE");
            case 16:
                return readString(ResourceIds.view_in_position_16, "PARENTESIS_ABRIR");
            case 17:
                return readString(ResourceIds.view_in_position_17, "PARENTESIS_CERRAR");
            case 18:
                return readString(ResourceIds.view_in_position_18, "EXCLAMACION_INICIO");
            case 19:
                return readString(ResourceIds.view_in_position_19, "INTERROGACION_INICIO");
            case 20: return readString(ResourceIds.view_in_position_20, "LOWERCASE");
            case 21: return readString(ResourceIds.view_in_position_21, "UPPERCASE");
            case 22:
                return readString(ResourceIds.view_in_position_22, "CAPITALIZE");
            case 23: return readString(ResourceIds.view_in_position_23, "RESULTS");
            case 24:
                return readString(ResourceIds.view_in_position_24, "CURSOR_TO_LEFT");
            case 25: return readString(ResourceIds.view_in_position_25, "CURSOR_TO_RIGHT");
            case 26: return readString(ResourceIds.view_in_position_26, "CURSOR_UP");
            case 27: return readString(ResourceIds.view_in_position_27, "CURSOR_DOWN");
            case 28:
                return readString(ResourceIds.view_in_position_28, "FORWARD_DELETE");
            case 29: return readString(ResourceIds.view_in_position_29, "EXPAND");
        }
    }

    void setOption21(boolean how) {
        writeBoolean(ResourceIds.option_21, how);
    }

    void setOption22(boolean how) {
        writeBoolean(ResourceIds.option_22, how);
    }

    /**
     * Options 1, 11, 12 and 14 fall back to false; options 2 to 10 and 13 fall back to true.
     */
    boolean isOption1(){ return readBoolean(ResourceIds.option_1, false); }

    void setOption23(boolean how) {
        writeBoolean(ResourceIds.option_23, how);
    }

    boolean isOption2(){ return readBoolean(ResourceIds.option_2, true); }

    void setOption24(boolean how) {
        writeBoolean(ResourceIds.option_24, how);
    }

    boolean isOption3(){ return readBoolean(ResourceIds.option_3, true); }

    void setOption25(boolean how) {
        writeBoolean(ResourceIds.option_25, how);
    }

    boolean isOption4(){
        return readBoolean(ResourceIds.option_4, true);
    }

    void setOption26(boolean how) {
        writeBoolean(ResourceIds.option_26, how);
    }

    boolean isOption5(){
        return readBoolean(ResourceIds.option_5, true);
    }

    void setOption27(boolean how) { writeBoolean(ResourceIds.option_27, how); }

    boolean isOption6(){
        return readBoolean(ResourceIds.option_6, true);
    }

    void setOption28(boolean how) {
        writeBoolean(ResourceIds.option_28, how);
    }

    boolean isOption7(){
        return readBoolean(ResourceIds.option_7, true);
    }

    boolean isOption8(){
        return readBoolean(ResourceIds.option_8, true);
    }

    void setOption29(boolean how) {
        writeBoolean(ResourceIds.option_29, how);
    }

    boolean isOption9(){
        return readBoolean(ResourceIds.option_9, true);
    }

    boolean isOption10(){ return readBoolean(ResourceIds.option_10, true); }

    boolean isOption11(){
        return readBoolean(ResourceIds.option_11, false);
    }

    boolean isOption12(){
        return readBoolean(ResourceIds.option_12, false);
    }

    void setOption2(boolean how_expand){
        writeBoolean(ResourceIds.option_2, how_expand);
    }

    void setOption3(boolean how_expand){
        writeBoolean(ResourceIds.option_3, how_expand);
    }

    void setOption6(boolean how_expand){ writeBoolean(ResourceIds.option_6, how_expand); }

    void setOption9(boolean how_expand){
        writeBoolean(ResourceIds.option_9, how_expand);
    }

    void setOption11(boolean how_expand){
        writeBoolean(ResourceIds.option_11, how_expand);
    }

    void setOption12(boolean how) {
        writeBoolean(ResourceIds.option_12, how);
    }

    void setOption13(boolean how) {
        writeBoolean(ResourceIds.option_13, how);
    }

    void setOption15(boolean how_expand){ writeBoolean(ResourceIds.option_15, how_expand); }

    void setOption16(boolean how_expand){
        writeBoolean(ResourceIds.option_16, how_expand);
    }

    /**
     * Writes each option's default, the value its reader returns while nothing is stored. The
     * writes go through apply(), so later reads see the new values right away even before they
     * reach disk.
     */
    void restoreDefaults() {
        // Each call writes its own key, so the order here doesn't affect the result; the shortcut
        // layout is left as it is.
        setOption3(true);
        setOption24(true);
        setOption4(true);
        setOption25(false);
        setOption12(false);
        setOption13(true);
        setOption18(true);
        setOption27(true);
        setOption29(true);
        setOption9(true);
        setOption10(true);
        setOption1(false);
        setOption16(false);
        setOption11(false);
        setOption23(false);
        setOption21(false);
        setOption22(false);
        setOption14(false);
        setOption19(false);
        setOption20(true);
        setOption28(true);
        setOption2(true);
        setOption26(true);
        setOption6(true);
        setOption7(true);
        setOption8(true);
        setOption5(true);
        setOption15(false);
        setOption17(true);
    }

    boolean isOption13() {
        return readBoolean(ResourceIds.option_13, true);
    }

    boolean isOption14(){ return readBoolean(ResourceIds.option_14, false); }

    void setOption19(boolean how) {
        writeBoolean(ResourceIds.option_19, how);
    }

    // Puts viewName at newPosition and moves the view that was there to viewName's former position.
    void swapPositions(String viewName, int newPosition) {
        // Both lookups must happen before any write; after setViewInPosition, keyAt(newPosition)
        // would return viewName itself.
        int currentPosition = positionOf(viewName);
        // For newPosition outside 1 to 29, formerView is "" and the first slot write below is
        // skipped, while viewName's stored position still becomes newPosition.
        String formerView = keyAt(newPosition);
        // If viewName already sits at newPosition, formerView equals viewName and the second pair
        // of writes stores the same values again.
        setViewInPosition(viewName, newPosition);
        setPositionInView(newPosition, viewName);
        // For an unknown viewName, currentPosition is 0, so this slot write is skipped. The next
        // line then stores 0 as formerView's position, and positionString shows "" for it.
        setViewInPosition(formerView, currentPosition);
        setPositionInView(currentPosition, formerView);
    }

    /**
     * Options 15, 16 and 19 fall back to false; options 17, 18 and 20 fall back to true.
     */
    boolean isOption15(){ return readBoolean(ResourceIds.option_15, false);}

    boolean isOption16(){ return readBoolean(ResourceIds.option_16, false); }

    boolean isOption17(){ return readBoolean(ResourceIds.option_17, true); }

    boolean isOption18(){ return readBoolean(ResourceIds.option_18, true); }

    boolean isOption20(){ return readBoolean(ResourceIds.option_20, true); }
}
