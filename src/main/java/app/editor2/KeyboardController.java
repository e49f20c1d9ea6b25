/*
 * Binds a row of punctuation, deletion, case-change and cursor keys from the activity's layout,
 * orders and shows or hides them from ShortcutPreferences, and applies each key press to the host
 * editor through KeyboardCallback. The constructor binds the views, sets the container's
 * visibility, then rebuildKeys clears the container and re-adds the key views in the order config
 * gives. One instance is the click, long-click and checked-change listener for every key. Clicks
 * go through dispatchAction by view id, long clicks open ItemNumberDialog with the key's name and
 * position, and the check box writes its state to TtsPreferences. Text edits work on the
 * callback's Editable at the cursor start, or fall back to callback.insertText when there is no
 * Editable.
 */
package app.editor2;

import app.ui.CommonUtils;
import app.ui.FileNameUtils;
import app.ui.TtsPreferences;

import app.filebrowser.FileBrowserFragment;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Handles keyboard clicks, long clicks and visibility.
 */
public class KeyboardController implements View.OnClickListener, View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Host editor seen by the controller; each helper below reads from or writes to the editor
     * only through these methods. When the callback is null, the helpers fall back to 0, null or
     * "" defaults.
     */
    public interface KeyboardCallback {
        EditText getEditText();

        Editable getEditable();

        /**
         * A negative value is treated as "no cursor" by insertText, the case-change helpers and
         * deleteForward; those return without editing.
         */
        int getCursorStart();

        int getSelectionEnd();

        String getEditorText();

        /**
         * Used only when getEditable returns null, as the fallback path of insertText.
         */
        void insertText(String text);

        void setCursorPosition(int pos);

        void markChanged(boolean changed);

        void refreshEditor();

        void showErrorRes(int resId);

        void onCheckBoxChanged(boolean checked);

        /**
         * A null or empty path makes openFileInExplorer log and open nothing.
         */
        String getFilePath();

        void openResults();
    }

    /**
     * Log tag used by every CommonUtils.logDebug call here; it is the runtime simple class name.
     */
    private final String tag = getClass().getSimpleName();

    private Activity activity;

    /**
     * Application context taken from the constructor's context argument; its only use is building
     * config.
     */
    private Context context;
    private Resources resources;
    private TtsPreferences settings;
    private KeyboardCallback callback;
    /**
     * Initial check box state, read from settings.isProcessing before bindViews applies it;
     * onCheckedChanged does not update this field.
     */
    private boolean checked;
    /**
     * Source of both the key order (keyAt, positionString, swapPositions) and each key's
     * visibility flag (isOptionN); rebuildKeys and the long-click dialog need it non-null.
     */
    private ShortcutPreferences config;
    /**
     * Container that rebuildKeys empties and refills with the key views; it is null when the
     * layout lacks the id or after release.
     */
    private LinearLayout keyboardLayout;

    /**
     * Toggle whose checked state is persisted through settings.setAutoSaveEnabled; it gets
     * long-click and checked-change listeners but no click listener.
     */
    private CheckBox checkBox;
    private TextView punto;
    private TextView coma;
    private TextView puntoComa;
    private TextView dosPuntos;
    private TextView exclamacion;
    private TextView interrogacion;
    private TextView interrogacionInicio;
    private ImageView deleteUntilLastWhitespace;
    private ImageView deleteLastLetter;
    private ImageView startNewLine;
    private TextView whitespace;
    private TextView arroba;
    private TextView guion;
    private TextView dolar;
    private TextView porcentaje;
    private TextView parentesisAbrir;
    private TextView parentesisCerrar;
    private TextView exclamacionInicio;
    private TextView lowercase;
    private TextView uppercase;
    private TextView capitalize;
    private TextView results;
    private TextView expand;
    private ImageView forwardDelete;
    private ImageView cursorToLeft;
    private ImageView cursorToRight;
    private ImageView cursorUp;
    private ImageView cursorDown;

    /**
     * The activity must have the key views in its current content view, since bindViews looks them
     * up by id; openFileInExplorer and the long-click dialog also cast it to AppCompatActivity.
     */
    public KeyboardController(Activity activity, Context context, Resources resources,
                              TtsPreferences settings, KeyboardCallback callback) {
        this.activity = activity;
        this.context = context.getApplicationContext();
        this.resources = resources;
        this.settings = settings;
        this.callback = callback;
        this.config = new ShortcutPreferences(this.context, resources);
        // With no settings, the keyboard starts visible and the check box unchecked (checked keeps
        // its default false).
        boolean keyboardVisible = true;
        if (this.settings != null) {
            this.checked = this.settings.isProcessing();
            keyboardVisible = this.settings.isAudioFocus();
        }
        // bindViews must run first: setKeyboardVisible and rebuildKeys both act on keyboardLayout,
        // which stays null until it is bound, and config was created just above for rebuildKeys.
        bindViews();
        setKeyboardVisible(keyboardVisible);
        rebuildKeys();
    }

    /**
     * Returns true when the keyboard preference area is visible.
     *
     * @return true when visible
     */
    public boolean isKeyboardVisible() {
        // Only VISIBLE counts; INVISIBLE, GONE and a null layout (no bound view, or after release)
        // all give false.
        boolean result = false;
        if (keyboardLayout != null) {
            result = keyboardLayout.getVisibility() == View.VISIBLE;
        }
        return result;
    }

    /**
     * Toggles visible the keyboard.
     *
     * @param visible the visible
     */
    public void setKeyboardVisible(boolean visible) {
        // The container uses INVISIBLE rather than GONE, so a hidden keyboard still keeps its
        // space in the parent layout; a null container makes this a no-op.
        if (keyboardLayout != null) {
            if (visible) {
                keyboardLayout.setVisibility(View.VISIBLE);
            }
            else {
                keyboardLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Toggles visible the punto.
     *
     * @param visible the visible
     */
    public void setPuntoVisible(boolean visible) {
        // This and the per-key setters down to setForwardDeleteVisible forward to setTextVisible
        // or setImageVisible, which hide with GONE so a hidden key takes no room in the row.
        setTextVisible(punto, visible);
    }

    /**
     * Toggles visible the coma.
     *
     * @param visible the visible
     */
    public void setComaVisible(boolean visible) {
        setTextVisible(coma, visible);
    }

    /**
     * Toggles visible the puntoComa.
     *
     * @param visible the visible
     */
    public void setPuntoComaVisible(boolean visible) {
        setTextVisible(puntoComa, visible);
    }

    /**
     * Toggles visible the dosPuntos.
     *
     * @param visible the visible
     */
    public void setDosPuntosVisible(boolean visible) {
        setTextVisible(dosPuntos, visible);
    }

    /**
     * Toggles visible the exclamacion.
     *
     * @param visible the visible
     */
    public void setExclamacionVisible(boolean visible) {
        setTextVisible(exclamacion, visible);
    }

    /**
     * Toggles visible the interrogacion.
     *
     * @param visible the visible
     */
    public void setInterrogacionVisible(boolean visible) {
        setTextVisible(interrogacion, visible);
    }

    /**
     * Toggles visible the DeleteUntilLastWhitespace.
     *
     * @param visible the visible
     */
    public void setDeleteUntilLastWhitespaceVisible(boolean visible) {
        setImageVisible(deleteUntilLastWhitespace, visible);
    }

    /**
     * Toggles visible the DeleteLastLetter.
     *
     * @param visible the visible
     */
    public void setDeleteLastLetterVisible(boolean visible) {
        setImageVisible(deleteLastLetter, visible);
    }

    /**
     * Toggles visible the StartNewLine.
     *
     * @param visible the visible
     */
    public void setStartNewLineVisible(boolean visible) {
        setImageVisible(startNewLine, visible);
    }

    /**
     * Toggles visible the Whitespace.
     *
     * @param visible the visible
     */
    public void setWhitespaceVisible(boolean visible) {
        setTextVisible(whitespace, visible);
    }

    /**
     * Toggles visible the Arroba.
     *
     * @param visible the visible
     */
    public void setArrobaVisible(boolean visible) {
        setTextVisible(arroba, visible);
    }

    /**
     * Toggles visible the Guion.
     *
     * @param visible the visible
     */
    public void setGuionVisible(boolean visible) {
        setTextVisible(guion, visible);
    }

    /**
     * Toggles visible the Dolar.
     *
     * @param visible the visible
     */
    public void setDolarVisible(boolean visible) {
        setTextVisible(dolar, visible);
    }

    /**
     * Toggles visible the Porcentaje.
     *
     * @param visible the visible
     */
    public void setPorcentajeVisible(boolean visible) {
        setTextVisible(porcentaje, visible);
    }

    /**
     * Toggles visible the ParentesisAbrir.
     *
     * @param visible the visible
     */
    public void setParentesisAbrirVisible(boolean visible) {
        setTextVisible(parentesisAbrir, visible);
    }

    /**
     * Toggles visible the ParentesisCerrar.
     *
     * @param visible the visible
     */
    public void setParentesisCerrarVisible(boolean visible) {
        setTextVisible(parentesisCerrar, visible);
    }

    /**
     * Toggles visible the ExclamacionInicio.
     *
     * @param visible the visible
     */
    public void setExclamacionInicioVisible(boolean visible) {
        setTextVisible(exclamacionInicio, visible);
    }

    /**
     * Toggles visible the InterrogacionInicio.
     *
     * @param visible the visible
     */
    public void setInterrogacionInicioVisible(boolean visible) {
        setTextVisible(interrogacionInicio, visible);
    }

    /**
     * Toggles visible the Lowercase.
     *
     * @param visible the visible
     */
    public void setLowercaseVisible(boolean visible) {
        setTextVisible(lowercase, visible);
    }

    /**
     * Toggles visible the Uppercase.
     *
     * @param visible the visible
     */
    public void setUppercaseVisible(boolean visible) {
        setTextVisible(uppercase, visible);
    }

    /**
     * Toggles visible the Capitalize.
     *
     * @param visible the visible
     */
    public void setCapitalizeVisible(boolean visible) {
        setTextVisible(capitalize, visible);
    }

    /**
     * Toggles visible the Results.
     *
     * @param visible the visible
     */
    public void setResultsVisible(boolean visible) {
        setTextVisible(results, visible);
    }

    /**
     * Toggles visible the Expand.
     *
     * @param visible the visible
     */
    public void setExpandVisible(boolean visible) {
        setTextVisible(expand, visible);
    }

    /**
     * Toggles visible the CursorToLeft.
     *
     * @param visible the visible
     */
    public void setCursorToLeftVisible(boolean visible) {
        setImageVisible(cursorToLeft, visible);
    }

    /**
     * Toggles visible the CursorToRight.
     *
     * @param visible the visible
     */
    public void setCursorToRightVisible(boolean visible) {
        setImageVisible(cursorToRight, visible);
    }

    /**
     * Toggles visible the CursorUp.
     *
     * @param visible the visible
     */
    public void setCursorUpVisible(boolean visible) {
        setImageVisible(cursorUp, visible);
    }

    /**
     * Toggles visible the CursorDown.
     *
     * @param visible the visible
     */
    public void setCursorDownVisible(boolean visible) {
        setImageVisible(cursorDown, visible);
    }

    /**
     * Toggles visible the ForwardDelete.
     *
     * @param visible the visible
     */
    public void setForwardDeleteVisible(boolean visible) {
        setImageVisible(forwardDelete, visible);
    }

    /**
     * Toggles visible the CheckBox.
     *
     * @param visible the visible
     */
    public void setCheckBoxVisible(boolean visible) {
        // Hidden with GONE like the other keys; a null check box is skipped.
        if (checkBox != null) {
            if (visible) {
                checkBox.setVisibility(View.VISIBLE);
            }
            else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Release resources used during execution: config, keyboardLayout, callback, settings, resources, context/activity.
     * After this call the instance should not be used.
     */
    public void release() {
        // Only drops references; it neither removes listeners from the views nor clears them from
        // the layout. After this, rebuildKeys and the long-click dialog do nothing because
        // keyboardLayout, resources and config are null.
        this.config = null;
        this.keyboardLayout = null;
        this.callback = null;
        this.settings = null;
        this.resources = null;
        this.context = null;
        this.activity = null;
    }

    /**
     * Dispose.
     */
    public void dispose() {
        // Restores config defaults and resets its position map, but does not call rebuildKeys, so
        // the row on screen keeps its current order until rebuildKeys runs.
        resetConfig();
        if (config != null) {
            config.resetPositionMap();
        }
    }

    /**
     * Updates setting a value for the given setting key.
     *
     * @param sett  the sett
     * @param value the setting value
     */
    public void updateSetting(String sett, int value) {
        // rebuildKeys runs even when config is null. In that case every slot finds no view and is
        // only logged, but the container is still emptied.
        if (config != null) {
            config.swapPositions(sett, value);
        }
        rebuildKeys();
    }

    /**
     * Open file in file explorer.
     */
    public void openFileInExplorer() {
        // Needs a callback and a non-empty path; either missing only logs. The cast below requires
        // the activity to be an AppCompatActivity.
        String absPathAndroid;
        if (callback != null) {
            absPathAndroid = callback.getFilePath();
            if (absPathAndroid != null && absPathAndroid.length() > 0) {
                FileBrowserFragment.show((AppCompatActivity) activity, absPathAndroid);
            }
            else {
                CommonUtils.logDebug(tag, "ko absPathAndroid null");
            }
        }
        else {
            CommonUtils.logDebug(tag, "ko listener null");
        }
    }

    /**
     * Inserts the text of the new line key.
     */
    public void insertDefaultText() {
        // Goes through insertText, so the resource text is inserted at the cursor start and the
        // editor is marked changed and refreshed.
        insertText(resources.getString(ResourceIds.new_line));
    }

    /**
     * Rebuild keys.
     */
    public void rebuildKeys() {
        // Without a bound container nothing happens, not even applyKeyboardConfig, so visibility
        // flags are applied only when a layout exists.
        if (keyboardLayout != null) {
            // Views still attached to this container cannot be added again, so all are removed
            // before being re-added in the new order.
            keyboardLayout.removeAllViews();
            // Visibility is set before re-adding; hidden keys are still added, just as GONE, so
            // they keep their slot in the order.
            applyKeyboardConfig();
            String key;
            View parentView;
            // Slots 1 through 29, one per key name that viewForKey recognises (29 cases). If
            // config.keyAt(1) returns "COMA", the coma view is added first.
            for (int i = 1; i <= 29; i++) {
                parentView = null;
                if (config != null) {
                    key = config.keyAt(i);
                    parentView = viewForKey(key);
                }
                if (parentView != null) {
                    keyboardLayout.addView(parentView);
                }
                else {
                    // A slot whose key is unknown, empty, unbound in the layout, or any slot when
                    // config is null, is logged and left out of the row.
                    CommonUtils.logDebug(tag, "VIEW NULL" + i);
                }
            }
        }
    }

    /**
     * Reset config.
     */
    private void resetConfig() {
        // No-op when config is null, so dispose after release does nothing.
        if (config != null) {
            config.restoreDefaults();
        }
    }

    /**
     * Binds views.
     */
    private void bindViews() {
        // Each lookup may return null if the layout lacks that id; every attach helper and
        // visibility setter skips nulls, so a missing key is simply absent.
        keyboardLayout = activity.findViewById(ViewIds.keyboard_layout);
        checkBox = activity.findViewById(ViewIds.check_box);
        if (checkBox != null) {
            // setChecked runs before the listener is attached, so restoring the saved state
            // neither shows a toast nor writes back to settings.
            checkBox.setChecked(this.checked);
            checkBox.setOnLongClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }
        punto = activity.findViewById(ViewIds.punto);
        attachClickListener(punto);
        attachLongClickListener(punto);
        coma = activity.findViewById(ViewIds.coma);
        attachClickListener(coma);
        attachLongClickListener(coma);
        puntoComa = activity.findViewById(ViewIds.punto_coma);
        attachClickListener(puntoComa);
        attachLongClickListener(puntoComa);
        dosPuntos = activity.findViewById(ViewIds.dos_puntos);
        attachClickListener(dosPuntos);
        attachLongClickListener(dosPuntos);
        exclamacion = activity.findViewById(ViewIds.exclamacion);
        attachClickListener(exclamacion);
        attachLongClickListener(exclamacion);
        interrogacion = activity.findViewById(ViewIds.interrogacion);
        attachClickListener(interrogacion);
        attachLongClickListener(interrogacion);
        deleteUntilLastWhitespace = activity.findViewById(ViewIds.delete_until_last_whitespace);
        attachClickListener(deleteUntilLastWhitespace);
        attachLongClickListener(deleteUntilLastWhitespace);
        deleteLastLetter = activity.findViewById(ViewIds.delete_last_letter);
        attachClickListener(deleteLastLetter);
        attachLongClickListener(deleteLastLetter);
        startNewLine = activity.findViewById(ViewIds.start_new_line);
        attachClickListener(startNewLine);
        attachLongClickListener(startNewLine);
        whitespace = activity.findViewById(ViewIds.whitespace);
        attachClickListener(whitespace);
        attachLongClickListener(whitespace);
        arroba = activity.findViewById(ViewIds.arroba);
        attachClickListener(arroba);
        attachLongClickListener(arroba);
        guion = activity.findViewById(ViewIds.guion);
        attachClickListener(guion);
        attachLongClickListener(guion);
        dolar = activity.findViewById(ViewIds.dolar);
        attachClickListener(dolar);
        attachLongClickListener(dolar);
        porcentaje = activity.findViewById(ViewIds.porcentaje);
        attachClickListener(porcentaje);
        attachLongClickListener(porcentaje);
        parentesisAbrir = activity.findViewById(ViewIds.parentesis_abrir);
        attachClickListener(parentesisAbrir);
        attachLongClickListener(parentesisAbrir);
        parentesisCerrar = activity.findViewById(ViewIds.parentesis_cerrar);
        attachClickListener(parentesisCerrar);
        attachLongClickListener(parentesisCerrar);
        exclamacionInicio = activity.findViewById(ViewIds.exclamacion_inicio);
        attachClickListener(exclamacionInicio);
        attachLongClickListener(exclamacionInicio);
        interrogacionInicio = activity.findViewById(ViewIds.interrogacion_inicio);
        attachClickListener(interrogacionInicio);
        attachLongClickListener(interrogacionInicio);
        lowercase = activity.findViewById(ViewIds.lowercase);
        attachClickListener(lowercase);
        attachLongClickListener(lowercase);
        uppercase = activity.findViewById(ViewIds.uppercase);
        attachClickListener(uppercase);
        attachLongClickListener(uppercase);
        capitalize = activity.findViewById(ViewIds.capitalize);
        attachClickListener(capitalize);
        attachLongClickListener(capitalize);
        results = activity.findViewById(ViewIds.results);
        attachClickListener(results);
        attachLongClickListener(results);
        expand = activity.findViewById(ViewIds.expand);
        attachClickListener(expand);
        attachLongClickListener(expand);
        cursorToLeft = activity.findViewById(ViewIds.cursor_to_left);
        attachClickListener(cursorToLeft);
        attachLongClickListener(cursorToLeft);
        cursorToRight = activity.findViewById(ViewIds.cursor_to_right);
        attachClickListener(cursorToRight);
        attachLongClickListener(cursorToRight);
        cursorUp = activity.findViewById(ViewIds.cursor_up);
        attachClickListener(cursorUp);
        attachLongClickListener(cursorUp);
        cursorDown = activity.findViewById(ViewIds.cursor_down);
        attachClickListener(cursorDown);
        attachLongClickListener(cursorDown);
        forwardDelete = activity.findViewById(ViewIds.forward_delete);
        attachClickListener(forwardDelete);
        attachLongClickListener(forwardDelete);
    }

    /**
     * Attach listener.
     *
     * @param view the view
     */
    private void attachClickListener(TextView view) {
        // Overloads for TextView and ImageView do the same thing: register this controller, so
        // onClick later dispatches by the view's id.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Attach listener.
     *
     * @param view the view
     */
    private void attachClickListener(ImageView view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Attach longClick listener.
     *
     * @param view the view
     */
    private void attachLongClickListener(TextView view) {
        if (view != null) {
            view.setOnLongClickListener(this);
        }
    }

    /**
     * Attach longClick listener.
     *
     * @param view the view
     */
    private void attachLongClickListener(ImageView view) {
        if (view != null) {
            view.setOnLongClickListener(this);
        }
    }

    /**
     * Applies keyboard config.
     */
    private void applyKeyboardConfig() {
        // Each key's visibility comes from one isOptionN flag of config, paired only in this list
        // (punto follows isOption24, coma isOption4, and so on), so changing which option controls
        // a key means editing this list.
        if (config != null) {
            setCheckBoxVisible(config.isOption3());
            setPuntoVisible(config.isOption24());
            setComaVisible(config.isOption4());
            setPuntoComaVisible(config.isOption25());
            setDosPuntosVisible(config.isOption12());
            setExclamacionVisible(config.isOption13());
            setInterrogacionVisible(config.isOption18());
            setDeleteUntilLastWhitespaceVisible(config.isOption10());
            setDeleteLastLetterVisible(config.isOption9());
            setStartNewLineVisible(config.isOption27());
            setWhitespaceVisible(config.isOption29());
            setArrobaVisible(config.isOption1());
            setGuionVisible(config.isOption16());
            setDolarVisible(config.isOption11());
            setPorcentajeVisible(config.isOption23());
            setParentesisAbrirVisible(config.isOption21());
            setParentesisCerrarVisible(config.isOption22());
            setExclamacionInicioVisible(config.isOption14());
            setInterrogacionInicioVisible(config.isOption19());
            setLowercaseVisible(config.isOption20());
            setUppercaseVisible(config.isOption28());
            setCapitalizeVisible(config.isOption2());
            setResultsVisible(config.isOption26());
            setCursorToLeftVisible(config.isOption6());
            setCursorToRightVisible(config.isOption7());
            setCursorUpVisible(config.isOption8());
            setCursorDownVisible(config.isOption5());
            setForwardDeleteVisible(config.isOption15());
            setExpandVisible(config.isOption17());
        }
    }

    /**
     * View for key.
     *
     * @param key the key
     * @return the view
     */
    private View viewForKey(String key) {
        // Maps a config key name to the bound view; the names must match those returned by
        // getKeyName and used by config.
        View view = null;
        // The null check is needed because a switch on a null String throws; null, empty and
        // unknown names all return null, which rebuildKeys logs and skips.
        if (key != null && !key.equals("")) {
            switch (key) {
                case "CHECK_BOX":
                    view = checkBox;
                    break;
                case "PUNTO":
                    view = punto;
                    break;
                case "COMA":
                    view = coma;
                    break;
                case "PUNTOCOMA":
                    view = puntoComa;
                    break;
                case "DOSPUNTOS":
                    view = dosPuntos;
                    break;
                case "EXCLAMACION":
                    view = exclamacion;
                    break;
                case "INTERROGACION":
                    view = interrogacion;
                    break;
                case "DELETE_UNTIL_LAST_WHITESPACE":
                    view = deleteUntilLastWhitespace;
                    break;
                case "DELETE_LAST_LETTER":
                    view = deleteLastLetter;
                    break;
                case "START_NEW_LINE":
                    view = startNewLine;
                    break;
                case "WHITESPACE":
                    view = whitespace;
                    break;
                case "ARROBA":
                    view = arroba;
                    break;
                case "GUION":
                    view = guion;
                    break;
                case "DOLAR":
                    view = dolar;
                    break;
                case "PORCENTAJE":
                    view = porcentaje;
                    break;
                case "PARENTESIS_ABRIR":
                    view = parentesisAbrir;
                    break;
                case "PARENTESIS_CERRAR":
                    view = parentesisCerrar;
                    break;
                case "EXCLAMACION_INICIO":
                    view = exclamacionInicio;
                    break;
                case "INTERROGACION_INICIO":
                    view = interrogacionInicio;
                    break;
                case "LOWERCASE":
                    view = lowercase;
                    break;
                case "UPPERCASE":
                    view = uppercase;
                    break;
                case "CAPITALIZE":
                    view = capitalize;
                    break;
                case "RESULTS":
                    view = results;
                    break;
                case "EXPAND":
                    view = expand;
                    break;
                case "CURSOR_TO_LEFT":
                    view = cursorToLeft;
                    break;
                case "CURSOR_TO_RIGHT":
                    view = cursorToRight;
                    break;
                case "CURSOR_UP":
                    view = cursorUp;
                    break;
                case "CURSOR_DOWN":
                    view = cursorDown;
                    break;
                case "FORWARD_DELETE":
                    view = forwardDelete;
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Long click.
     *
     * @param view
     * @return true
     */
    @Override
    public boolean onLongClick(View view) {
        // Long-pressing any key opens the position dialog instead of acting on the key.
        if (view != null) {
            int viewId = view.getId();
            // CheckBox is checked first because it is itself a TextView; the else-if keeps it out
            // of the TextView branch, which would use its label as the title.
            if (view instanceof CheckBox) {
                CharSequence contentDescription;
                String titleString = "";
                String contentDescriptionString = "";
                if (resources != null) {
                    contentDescription = resources.getString(ResourceIds.check_box_checked);
                    if (contentDescription != null) {
                        contentDescriptionString = contentDescription.toString();
                    }
                }
                showLongClickDialog(ViewIds.check_box, titleString, contentDescriptionString);
            }
            else if (view instanceof TextView) {
                if (activity != null) {
                    // The view is looked up again by its id in the activity, so the title and
                    // description come from whatever view in the current layout has that id.
                    android.widget.TextView textView = activity
                            .findViewById(viewId);
                    if (textView != null) {
                        String titleString = "";
                        String contentDescriptionString = "";
                        CharSequence title = textView.getText();
                        if (title != null) {
                            titleString = title.toString();
                        }
                        CharSequence contentDescription = textView.getContentDescription();
                        if (contentDescription != null) {
                            contentDescriptionString = contentDescription.toString();
                        }
                        showLongClickDialog(viewId, titleString, contentDescriptionString);
                    }
                }
            }
            // A plain if rather than else-if, but since an ImageView is never a TextView, at most
            // one branch runs for a given view.
            if (view instanceof ImageView) {
                if (activity != null) {
                    android.widget.ImageView imageView = activity
                            .findViewById(viewId);
                    if (imageView != null) {
                        String contentDescriptionString = "";
                        String titleString = "";
                        CharSequence contentDescription = imageView.getContentDescription();
                        if (contentDescription != null) {
                            contentDescriptionString = contentDescription.toString();
                        }
                        showLongClickDialog(viewId, titleString, contentDescriptionString);
                    }
                }
            }
        }
        // Returning true consumes the long press, so Android does not also deliver a click and the
        // key's action is not run.
        return true;
    }

    /**
     * Show long click dialog.
     *
     * @param viewId
     * @param title
     * @param contentDescription
     */
    private void showLongClickDialog(int viewId, String title, String contentDescription) {
        // Key name and icon come from the view id: text keys get drawable 0 from
        // getDrawableForAction, image keys get their icon id. An id getKeyName does not know gives
        // the key "".
        String key = getKeyName(viewId);
        int drawable = getDrawableForAction(viewId);
        // After release either field is null and no dialog opens; the cast below requires an
        // AppCompatActivity.
        if (resources != null && config != null) {
            String position = config.positionString(key);
            if (title == null || title.length() <= 0) {
                title = "";
            }
            if (contentDescription == null || contentDescription.length() <= 0) {
                contentDescription = "";
            }
            // position is config's text for this key's slot; null titles or descriptions were
            // collapsed to "" above.
            ItemNumberDialog.show((AppCompatActivity) activity, key, position, title,
                    contentDescription, drawable);
        }
    }

    /**
     * Checkeds changed.
     *
     * @param compoundButton
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Order: persist the new state, then show the matching toast, then notify the host; the
        // toast reads resources directly, so this listener expects resources to be set.
        if (settings != null) {
            settings.setAutoSaveEnabled(isChecked);
        }
        if (isChecked) {
            CommonUtils.showToast(activity,
                    resources.getString(ResourceIds.check_box_checked));
        }
        else {
            CommonUtils.showToast(activity,
                    resources.getString(ResourceIds.check_box_unchecked));
        }
        if (callback != null) {
            callback.onCheckBoxChanged(isChecked);
        }
    }

    /**
     * Click.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            // Any exception from dispatchAction, including from a resource lookup or an edit, is
            // logged here instead of reaching the view framework.
            try {
                dispatchAction(view.getId());
            }
            catch (Exception exception) {
                CommonUtils.logDebug(tag, "ko" + exception);
            }
        }
    }

    /**
     * The action is the clicked view's id, compared against each key id in turn; an id matching
     * none of them only hides the soft keyboard.
     */
    private void dispatchAction(int action) {
        // Runs for every click, before the edit, so the system soft keyboard is hidden whichever
        // key is pressed.
        CommonUtils.hideKeyboard(activity);
        if (action == ViewIds.punto) {
            insertText(resources.getString(ResourceIds.punto));
        }
        else if (action == ViewIds.coma) {
            insertText(resources.getString(ResourceIds.coma));
        }
        else if (action == ViewIds.punto_coma) {
            insertText(resources.getString(ResourceIds.punto_coma));
        }
        else if (action == ViewIds.dos_puntos) {
            insertText(resources.getString(ResourceIds.dos_puntos));
        }
        else if (action == ViewIds.exclamacion) {
            insertText(resources.getString(ResourceIds.exclamacion));
        }
        else if (action == ViewIds.interrogacion) {
            insertText(resources.getString(ResourceIds.interrogacion));
        }
        else if (action == ViewIds.start_new_line) {
            insertDefaultText();
        }
        else if (action == ViewIds.whitespace) {
            // The space is a literal, while the other punctuation keys insert text from string
            // resources.
            insertText(" ");
        }
        else if (action == ViewIds.delete_last_letter) {
            deleteLastLetter();
        }
        else if (action == ViewIds.delete_until_last_whitespace) {
            deleteUntilLastWhitespace();
        }
        else if (action == ViewIds.arroba) {
            insertText(resources.getString(ResourceIds.arroba));
        }
        else if (action == ViewIds.guion) {
            insertText(resources.getString(ResourceIds.guion));
        }
        else if (action == ViewIds.dolar) {
            insertText(resources.getString(ResourceIds.dolar));
        }
        else if (action == ViewIds.porcentaje) {
            insertText(resources.getString(ResourceIds.porcentaje));
        }
        else if (action == ViewIds.parentesis_abrir) {
            insertText(resources.getString(ResourceIds.parentesis_abrir));
        }
        else if (action == ViewIds.parentesis_cerrar) {
            insertText(resources.getString(ResourceIds.parentesis_cerrar));
        }
        else if (action == ViewIds.exclamacion_inicio) {
            insertText(resources.getString(ResourceIds.exclamacion_inicio));
        }
        else if (action == ViewIds.interrogacion_inicio) {
            insertText(resources.getString(ResourceIds.interrogacion_inicio));
        }
        else if (action == ViewIds.lowercase) {
            lowercase();
        }
        else if (action == ViewIds.uppercase) {
            uppercase();
        }
        else if (action == ViewIds.capitalize) {
            capitalize();
        }
        else if (action == ViewIds.results) {
            // The results key has no local behaviour; it only asks the host to open results.
            if (callback != null) {
                callback.openResults();
            }
        }
        else if (action == ViewIds.cursor_to_left) {
            moveCursorLeft();
        }
        else if (action == ViewIds.cursor_to_right) {
            moveCursorRight();
        }
        else if (action == ViewIds.cursor_up) {
            moveCursorUp();
        }
        else if (action == ViewIds.cursor_down) {
            moveCursorDown();
        }
        else if (action == ViewIds.forward_delete) {
            deleteForward();
        }
        else if (action == ViewIds.expand) {
            openFileInExplorer();
        }
    }

    /**
     * Check not empty.
     *
     * @return true, if successful
     */
    private boolean checkNotEmpty(String text) {
        // Emptiness is decided by FileNameUtils.isEmpty; empty text shows the empty_text message
        // through the callback and returns false.
        boolean result = !FileNameUtils.isEmpty(text);
        if (!result) {
            notifyMessage(ResourceIds.empty_text);
        }
        return result;
    }

    /**
     * Convenience to insert text.
     *
     * @param text
     */
    private void insertText(String text) {
        // Text goes in at the selection start and never replaces a selection: with "ab" selected
        // in "abc" (start 0, end 2), inserting "," gives ",abc".
        int start = getCursorStart();
        // A negative start means no cursor, and nothing is inserted or marked changed.
        if (start < 0) {
            return;
        }
        Editable editable = getEditable();
        if (editable != null) {
            try {
                // Example: text "ab", start 1, text "," gives "a,b"; an out-of-range start throws
                // and is only logged.
                editable.insert(start, text);
            }
            catch (Exception exception) {
                CommonUtils.logDebug(tag, "ko" + exception);
            }
        }
        else {
            // No Editable from the host, so the host inserts the text itself through
            // callback.insertText.
            forwardText(text);
        }
        // Runs after both paths, even when the insert above threw and was logged, so the editor is
        // marked changed regardless.
        refreshAfterInsert();
    }

    /**
     * Forwards text.
     *
     * @param text
     */
    private void forwardText(String text) {
        // No-op without a callback.
        if (callback != null) {
            callback.insertText(text);
        }
    }

    /**
     * Refresh after insert.
     */
    private void refreshAfterInsert() {
        // markChanged runs before refreshEditor on every text insertion; both are skipped without
        // a callback.
        if (callback != null) {
            callback.markChanged(true);
            callback.refreshEditor();
        }
    }

    /**
     * Set cursor position in EditText.
     *
     * @param position
     */
    private void setCursorPosition(int position) {
        // Every cursor move also refreshes the editor; both are skipped without a callback.
        if (callback != null) {
            callback.setCursorPosition(position);
            callback.refreshEditor();
        }
    }

    /**
     * Gets the current editable.
     */
    private Editable getEditable() {
        // Null when there is no callback or the host has no Editable, which sends insertText to
        // forwardText and makes the delete and case helpers do nothing.
        Editable editable = null;
        if (callback != null) {
            editable = callback.getEditable();
        }
        return editable;
    }

    /**
     * Selector start position.
     */
    private int getCursorStart() {
        // Falls back to 0, the start of the text, when there is no callback, so inserts then go to
        // position 0.
        int position = 0;
        if (callback != null) {
            position = callback.getCursorStart();
        }
        return position;
    }

    /**
     * Selector end position.
     */
    private int getSelectionEnd() {
        int position = 0;
        if (callback != null) {
            position = callback.getSelectionEnd();
        }
        return position;
    }

    /**
     * Gets the EditText.
     *
     * @return the text
     */
    private EditText getEditText() {
        EditText et = null;
        if (callback != null) {
            et = callback.getEditText();
        }
        return et;
    }

    /**
     * Gets the editor text.
     */
    private String getEditorText() {
        // Falls back to "" without a callback, which makes checkNotEmpty fail and show the
        // empty_text message.
        String text = "";
        if (callback != null) {
            text = callback.getEditorText();
        }
        return text;
    }

    /**
     * Show error res.
     *
     * @param resId
     */
    private void notifyMessage(int resId) {
        // Despite the name, the same path carries the empty_text and end_of_text notices.
        if (callback != null) {
            callback.showErrorRes(resId);
        }
    }

    /**
     * Gets the key name.
     *
     * @param actionId the action id
     * @return the key name
     */
    private String getKeyName(int actionId) {
        // Reverse of viewForKey: returns the config key name for a view id, or "" for an unknown
        // id. Each string must match its viewForKey case and the names config stores.
        String result = "";
        if (actionId == ViewIds.check_box) {
            result = "CHECK_BOX";
        }
        else if (actionId == ViewIds.punto) {
            result = "PUNTO";
        }
        else if (actionId == ViewIds.coma) {
            result = "COMA";
        }
        else if (actionId == ViewIds.punto_coma) {
            result = "PUNTOCOMA";
        }
        else if (actionId == ViewIds.dos_puntos) {
            result = "DOSPUNTOS";
        }
        else if (actionId == ViewIds.exclamacion) {
            result = "EXCLAMACION";
        }
        else if (actionId == ViewIds.interrogacion) {
            result = "INTERROGACION";
        }
        else if (actionId == ViewIds.start_new_line) {
            result = "START_NEW_LINE";
        }
        else if (actionId == ViewIds.whitespace) {
            result = "WHITESPACE";
        }
        else if (actionId == ViewIds.delete_last_letter) {
            result = "DELETE_LAST_LETTER";
        }
        else if (actionId == ViewIds.delete_until_last_whitespace) {
            result = "DELETE_UNTIL_LAST_WHITESPACE";
        }
        else if (actionId == ViewIds.arroba) {
            result = "ARROBA";
        }
        else if (actionId == ViewIds.guion) {
            result = "GUION";
        }
        else if (actionId == ViewIds.dolar) {
            result = "DOLAR";
        }
        else if (actionId == ViewIds.porcentaje) {
            result = "PORCENTAJE";
        }
        else if (actionId == ViewIds.parentesis_abrir) {
            result = "PARENTESIS_ABRIR";
        }
        else if (actionId == ViewIds.parentesis_cerrar) {
            result = "PARENTESIS_CERRAR";
        }
        else if (actionId == ViewIds.exclamacion_inicio) {
            result = "EXCLAMACION_INICIO";
        }
        else if (actionId == ViewIds.interrogacion_inicio) {
            result = "INTERROGACION_INICIO";
        }
        else if (actionId == ViewIds.lowercase) {
            result = "LOWERCASE";
        }
        else if (actionId == ViewIds.uppercase) {
            result = "UPPERCASE";
        }
        else if (actionId == ViewIds.capitalize) {
            result = "CAPITALIZE";
        }
        else if (actionId == ViewIds.results) {
            result = "RESULTS";
        }
        else if (actionId == ViewIds.cursor_to_left) {
            result = "CURSOR_TO_LEFT";
        }
        else if (actionId == ViewIds.cursor_to_right) {
            result = "CURSOR_TO_RIGHT";
        }
        else if (actionId == ViewIds.cursor_up) {
            result = "CURSOR_UP";
        }
        else if (actionId == ViewIds.cursor_down) {
            result = "CURSOR_DOWN";
        }
        else if (actionId == ViewIds.forward_delete) {
            result = "FORWARD_DELETE";
        }
        else if (actionId == ViewIds.expand) {
            result = "EXPAND";
        }
        return result;
    }

    /**
     * Lowercase.
     */
    private void lowercase() {
        // The case actions share one shape: read the whole editor text, stop with the empty_text
        // message if empty, otherwise change the selection or the word at the cursor.
        String text = getEditorText();
        if (checkNotEmpty(text)) {
            lowercaseSelection(text);
        }
    }

    /**
     * Uppercase.
     */
    private void uppercase() {
        String text = getEditorText();
        if (checkNotEmpty(text)) {
            uppercaseSelection(text);
        }
    }

    /**
     * Capitalize.
     */
    private void capitalize() {
        String text = getEditorText();
        if (checkNotEmpty(text)) {
            capitalizeSelection(text);
        }
    }

    /**
     * Capitalize selection.
     *
     * @param text
     */
    private void capitalizeSelection(String text) {
        // A negative start means no cursor and nothing changes; start and end are the selection
        // bounds.
        int start = getCursorStart();
        int end = getSelectionEnd();
        int position = start;
        if (position < 0) {
            return;
        }
        Editable editable = getEditable();
        // WordUtils picks the span, either the selection or the word at the cursor, and the same
        // span is read and then replaced, so the text length stays the span's new length.
        int[] r = WordUtils.rangeOrWordAt(text, start, end);
        String selectedWord = WordUtils.substringOf(text, r);
        replaceRange(editable, r, WordUtils.capitalize(selectedWord));
    }

    /**
     * Gets the drawable for the given key view.
     *
     * @param viewId the view id
     * @return the int
     */
    private int getDrawableForAction(int viewId) {
        // Only the keys drawn as images get an icon id; text keys and the check box get 0.
        int id = 0;
        if (viewId == ViewIds.start_new_line) {
            id = DrawableIds.ic_start_new_line;
        }
        else if (viewId == ViewIds.delete_last_letter) {
            id = DrawableIds.ic_delete_last_letter;
        }
        else if (viewId == ViewIds.delete_until_last_whitespace) {
            id = DrawableIds.ic_delete_until_last_whitespace;
        }
        else if (viewId == ViewIds.cursor_to_left) {
            id = DrawableIds.ic_cursor_to_left;
        }
        else if (viewId == ViewIds.cursor_to_right) {
            id = DrawableIds.ic_cursor_to_right;
        }
        else if (viewId == ViewIds.cursor_up) {
            id = DrawableIds.ic_cursor_up;
        }
        else if (viewId == ViewIds.cursor_down) {
            id = DrawableIds.ic_cursor_down;
        }
        else if (viewId == ViewIds.forward_delete) {
            id = DrawableIds.ic_forward_delete;
        }
        return id;
    }

    /**
     * Replace.
     *
     * @param editable
     * @param r        the r
     * @param text
     */
    private void replaceRange(Editable editable, int[] r, String text) {
        // r[0] and r[1] are the start and end passed to Editable.replace; a null Editable or range
        // makes this a no-op, and a bad range throws and is only logged.
        if (editable != null && r != null) {
            try {
                editable.replace(r[0], r[1], text);
            }
            catch (Exception exception) {
                CommonUtils.logDebug(tag, "ko " + exception);
            }
        }
    }

    /**
     * Deletes until the last whitespace.
     */
    public void deleteUntilLastWhitespace() {
        // Unlike the other edits, this reads the text from the Editable itself, so nothing happens
        // when the host has no Editable.
        Editable editable = getEditable();
        if (editable != null) {
            String text = editable.toString();
            if (checkNotEmpty(text)) {
                int start = getCursorStart();
                int[] bounds = WordUtils.wordBoundsAt(text, start);
                if (bounds != null) {
                    replaceRange(editable, bounds, "");
                    // Empty bounds such as [5,5] mean the replace removed nothing, so it falls
                    // back to deleting one character before the cursor.
                    if (bounds[0] == bounds[1]) {
                        deleteLastLetter();
                    }
                }
            }
        }
    }

    /**
     * Delete last letter.
     */
    private void deleteLastLetter() {
        // start must be above 0: at 0 there is nothing before the cursor, and a negative start
        // means no cursor.
        int start = getCursorStart();
        if (start > 0) {
            Editable editable = getEditable();
            if (editable != null) {
                try {
                    // Example: "abc" with the cursor at 3 deletes the range 2 to 3, leaving "ab".
                    editable.delete(start - 1, start);
                }
                catch (Exception exception) {
                    CommonUtils.logDebug(tag, "ko " + exception);
                }
            }
        }
    }

    /**
     * Move cursor down.
     */
    private void moveCursorDown() {
        // LineNavigator computes the target offset from the EditText itself; the offset is then
        // applied through the callback, which also refreshes the editor.
        if (checkNotEmpty(getEditorText())) {
            EditText et = getEditText();
            if (et != null) {
                int position = LineNavigator.moveCursorDown(et);
                setCursorPosition(position);
            }
        }
    }

    /**
     * Move cursor left.
     */
    public void moveCursorLeft() {
        // ensureCursorPosition turns a missing cursor into position 0 first; from cursor 4 this
        // moves to 3.
        if (checkNotEmpty(getEditorText())) {
            int start = ensureCursorPosition();
            if (start >= 0) {
                setCursorPosition(start - 1);
            }
        }
    }

    /**
     * Move cursor right.
     */
    private void moveCursorRight() {
        // From cursor 4 this moves to 5; no check against the text length is made here.
        if (checkNotEmpty(getEditorText())) {
            int start = ensureCursorPosition();
            setCursorPosition(start + 1);
        }
    }

    /**
     * Move cursor up.
     */
    private void moveCursorUp() {
        // Same flow as moveCursorDown, with the offset computed by LineNavigator.moveCursorUp.
        if (checkNotEmpty(getEditorText())) {
            EditText et = getEditText();
            if (et != null) {
                int position = LineNavigator.moveCursorUp(et);
                setCursorPosition(position);
            }
        }
    }

    /**
     * Turns a negative start into 0 and also moves the editor's cursor there, so the callers get a
     * value of 0 or more.
     */
    private int ensureCursorPosition() {
        int position = getCursorStart();
        if (position < 0) {
            position = 0;
            setCursorPosition(position);
        }
        return position;
    }

    /**
     * Delete forward.
     */
    private void deleteForward() {
        // Deletes the character just after the cursor, the counterpart of deleteLastLetter; a
        // negative start means no cursor.
        int start = getCursorStart();
        if (start < 0) {
            return;
        }
        Editable editable = getEditable();
        if (editable != null) {
            // A cursor at or past the last index shows end_of_text: for "abc" (length 3), cursor 3
            // gives 3 > 2, while cursor 1 removes "b". Empty text gives 0 > -1, so it shows the
            // message too.
            if (start > editable.length() - 1) {
                notifyMessage(ResourceIds.end_of_text);
            }
            else {
                try {
                    editable.delete(start, start + 1);
                }
                catch (Exception exception) {
                    CommonUtils.logDebug(tag, "ko " + exception);
                }
            }
        }
    }

    /**
     * Lowercase selection.
     *
     * @param text
     */
    private void lowercaseSelection(String text) {
        // Same flow as uppercaseSelection, except that the replacement word comes from
        // WordUtils.wordInRange on the raw start and end, while the replaced span still comes from
        // rangeOrWordAt.
        int start = getCursorStart();
        int end = getSelectionEnd();
        int position = start;
        if (position < 0) {
            return;
        }
        Editable editable = getEditable();
        int[] r = WordUtils.rangeOrWordAt(text, start, end);
        String selectedWord = WordUtils.wordInRange(text, start, end);
        try {
            // toLowerCase() uses the default locale, so results follow the device's locale rules;
            // an exception is logged and the value is used unconverted.
            selectedWord = selectedWord.toLowerCase();
        }
        catch (Exception exception) {
            CommonUtils.logDebug(tag, "ko " + exception);
        }
        replaceRange(editable, r, selectedWord);
    }

    /**
     * Uppercase selection.
     *
     * @param text
     */
    private void uppercaseSelection(String text) {
        // Replaces the selection, or the word at the cursor, with its upper-case form; the span
        // read and the span replaced are the same range r.
        int start = getCursorStart();
        int end = getSelectionEnd();
        int position = start;
        if (position < 0) {
            return;
        }
        Editable editable = getEditable();
        int[] r = WordUtils.rangeOrWordAt(text, start, end);
        String selectedWord = WordUtils.substringOf(text, r);
        try {
            selectedWord = selectedWord.toUpperCase();
        }
        catch (Exception exception) {
            CommonUtils.logDebug(tag, "ko " + exception);
        }
        replaceRange(editable, r, selectedWord);
    }

    /**
     * Convenience to toggle visibility.
     *
     * @param view
     * @param visible
     */
    private void setImageVisible(ImageView view, boolean visible) {
        // GONE removes the key from the row's layout, unlike the INVISIBLE used for the whole
        // keyboard; a null view is skipped.
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Convenience to toggle visibility.
     *
     * @param view
     * @param visible
     */
    private void setTextVisible(TextView view, boolean visible) {
        // Same rule as setImageVisible, for text keys.
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.GONE);
            }
        }
    }

}
