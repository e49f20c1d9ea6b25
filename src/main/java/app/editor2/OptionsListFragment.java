/*
 * Shows a checklist dialog of 29 option rows plus Revert and Info action rows, whose states are
 * read from and written to ShortcutPreferences. buildItems fills parallel arrays through
 * fillOptions, using OptionItem ordinals as row positions, and turns them into ChecklistItem rows.
 * A toggle goes to onOptionChanged, which stores the new state and notifies the host activity
 * through OptionsListener; clicks on the action rows are caught in onItemClicked before the base
 * class handles the rest. Done asks the host to save and close, and applyDefaults asks it to reset
 * before reloading the rows.
 */
package app.editor2;

import app.ui.CommonUtils;

import android.content.Context;
import android.os.Bundle;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import checklist.BaseChecklistFragment;
import checklist.ChecklistItem;
import dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class OptionsListFragment extends BaseChecklistFragment {

    // --- CONSTANTES ---
    private final int columns = 2;
    /**
     * Must equal the OptionItem count, 29 options plus 2 actions giving 31: fillOptions writes by
     * ordinal, so a smaller value makes it throw ArrayIndexOutOfBoundsException and a larger one
     * leaves extra rows with null text.
     */
    private final int itemCount = 31; // 29 opciones + 2 botones de acción

    // --- ENUMS E INTERFACES ---

    // Enum para mapear ordinalmente todos los botones y evitar los "Magic Numbers"
    private enum OptionItem {
        /**
         * Declaration order is row order: each constant's ordinal is its position in the arrays,
         * in the list and in onOptionChanged, so reordering constants moves rows and changes which
         * onItemNChanged callback each option fires.
         */
        OPT_3, OPT_24, OPT_4, OPT_25, OPT_12, OPT_13, OPT_18, OPT_27, OPT_29, OPT_9, OPT_10, OPT_1,
        OPT_16, OPT_11, OPT_23, OPT_21, OPT_22, OPT_14, OPT_19, OPT_20, OPT_28, OPT_2, OPT_26, OPT_6,
        OPT_7, OPT_8, OPT_5, OPT_15, OPT_17,
        /**
         * The action rows sit at ordinals 29 and 30; they have no case in onOptionChanged and are
         * handled in onItemClicked instead.
         */
        ACTION_REVERT, ACTION_INFO
    }

    // Interfaz de comunicación para avisar a la actividad del cambio de estado
    public interface OptionsListener {

        /**
         * Callbacks are numbered by row position, not by option: the row at ordinal N fires
         * onItemNChanged, so OPT_3 at position 0 calls onItem0Changed, OPT_24 at position 1 calls
         * onItem1Changed and OPT_17 at position 28 calls onItem28Changed.
         */
        void onItem0Changed(boolean selected);

        void onItem24Changed(boolean selected);

        void onItem4Changed(boolean selected);

        void onItem25Changed(boolean selected);

        void onItem12Changed(boolean selected);

        void onItem13Changed(boolean selected);

        void onItem18Changed(boolean selected);

        /**
         * Sent by onDoneClicked just before onCloseRequested2.
         */
        void onSaveRequested();

        void onCloseRequested2();

        /**
         * Used by the Info row, which passes ResourceIds.infoTitle.
         */
        void showErrorRes(int errorMsgResId);

        void onItem27Changed(boolean selected);

        void onItem9Changed(boolean selected);

        void onItem10Changed(boolean selected);

        void onItem1Changed(boolean selected);

        void onItem16Changed(boolean selected);

        void onItem11Changed(boolean selected);

        void onItem23Changed(boolean selected);

        void onItem21Changed(boolean selected);

        void onItem22Changed(boolean selected);

        void onItem14Changed(boolean selected);

        void onItem19Changed(boolean selected);

        void onItem20Changed(boolean selected);

        void onItem28Changed(boolean selected);

        void onItem2Changed(boolean selected);

        void onItem26Changed(boolean selected);

        void onItem6Changed(boolean selected);

        void onItem7Changed(boolean selected);

        void onItem8Changed(boolean selected);

        void onItem5Changed(boolean selected);

        void onItem15Changed(boolean selected);

        void onItem17Changed(boolean selected);

        void onItem3Changed(boolean selected);

        /**
         * Sent by applyDefaults before the rows are reloaded.
         */
        void onKeyboardResetRequested();
    }

    /**
     * Set in onAttach, which throws for a host that does not implement OptionsListener, and set to
     * null in onDetach.
     */
    private OptionsListener listener;
    /**
     * Created in onCreate only when the inherited activity is non-null; fillOptions reads it
     * directly, so buildItems needs it set, while onOptionChanged skips the write when it is null.
     */
    private ShortcutPreferences options;

    private static OptionsListFragment create() {
        return new OptionsListFragment();
    }

    /**
     * No arguments are passed to the new instance, since every row state comes from
     * ShortcutPreferences.
     */
    public static void show(androidx.appcompat.app.AppCompatActivity fragmentManager) {
        BaseDialogFragment.showDialog(fragmentManager, create());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OptionsListener) {
            listener = (OptionsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " + OptionsListener.class.getSimpleName());
        }
    }

    @Override
    protected void setTitle() {
        titleResId = ResourceIds.optionsDialogTitle;
    }

    /**
     * After super.onDetach() the listener is dropped, so any later toggle or click skips its callbacks
     * through the null checks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity != null) {
            // context and resources are inherited fields; this object supplies each option row's
            // checked state and receives each toggle.
            options = new ShortcutPreferences(context, resources);
        }
    }

    @Override
    protected List<ChecklistItem> buildItems() {
        // 1. Preparamos los arrays planos (únicos para esta clase)
        int[] iconRes = new int[itemCount];
        // Three parallel arrays indexed by OptionItem ordinal, filled in one pass by fillOptions
        // and then combined slot by slot into ChecklistItem objects.
        CharSequence[] texts = new CharSequence[itemCount];
        boolean[] states = new boolean[itemCount];

        // Delegamos el rellenado de datos a nuestro método específico
        fillOptions(iconRes, texts, states);

        List<ChecklistItem> items = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            // The cast to String holds because fillOptions sets every slot to a String; the last
            // argument is the row index, the same number that onOptionChanged and onItemClicked
            // map back to an OptionItem.
            items.add(new ChecklistItem(iconRes[i], (String) texts[i], states[i], i));
        }
        return items;
    }

    private void fillOptions(int[] iconRes, CharSequence[] texts, boolean[] states) {
        // Parent row with the stock unchecked checkbox drawable; the six rows after it, OPT_24 to
        // OPT_18, have no icon and a leading space plus two tabs so they read as indented under
        // it.
        iconRes[OptionItem.OPT_3.ordinal()] = android.R.drawable.checkbox_off_background;
        texts[OptionItem.OPT_3.ordinal()] = resources.getString(ResourceIds.opt3Label);
        states[OptionItem.OPT_3.ordinal()] = options.isOption3();

        // OPT_24
        iconRes[OptionItem.OPT_24.ordinal()] = 0; // Sin icono para los hijos indentados
        texts[OptionItem.OPT_24.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt24Label); // TAB sutil
        states[OptionItem.OPT_24.ordinal()] = options.isOption24();

        // OPT_4
        iconRes[OptionItem.OPT_4.ordinal()] = 0;
        texts[OptionItem.OPT_4.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt4Label);
        states[OptionItem.OPT_4.ordinal()] = options.isOption4();

        // OPT_25
        iconRes[OptionItem.OPT_25.ordinal()] = 0;
        texts[OptionItem.OPT_25.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt25Label);
        states[OptionItem.OPT_25.ordinal()] = options.isOption25();

        // OPT_12
        iconRes[OptionItem.OPT_12.ordinal()] = 0;
        texts[OptionItem.OPT_12.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt12Label);
        states[OptionItem.OPT_12.ordinal()] = options.isOption12();

        // OPT_13
        iconRes[OptionItem.OPT_13.ordinal()] = 0;
        texts[OptionItem.OPT_13.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt13Label);
        states[OptionItem.OPT_13.ordinal()] = options.isOption13();

        // OPT_18
        iconRes[OptionItem.OPT_18.ordinal()] = 0;
        texts[OptionItem.OPT_18.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt18Label);
        states[OptionItem.OPT_18.ordinal()] = options.isOption18();

        // OPT_27
        iconRes[OptionItem.OPT_27.ordinal()] = DrawableIds.opt27Icon;
        // Rows with a DrawableIds icon show a plain label; OPT_1 to OPT_19 after OPT_10 use the
        // indented form again.
        texts[OptionItem.OPT_27.ordinal()] = resources.getString(ResourceIds.opt27Label);
        states[OptionItem.OPT_27.ordinal()] = options.isOption27();

        // OPT_29
        iconRes[OptionItem.OPT_29.ordinal()] = 0;
        // Rows with no icon and two strings show the label, a space, two tabs and the detail on
        // one line; OPT_20, OPT_28, OPT_2, OPT_26 and OPT_17 follow the same form.
        texts[OptionItem.OPT_29.ordinal()] = resources.getString(ResourceIds.opt29Label) + " \t\t" + resources.getString(ResourceIds.opt29Detail);
        states[OptionItem.OPT_29.ordinal()] = options.isOption29();

        // OPT_9
        iconRes[OptionItem.OPT_9.ordinal()] = DrawableIds.opt9Icon;
        texts[OptionItem.OPT_9.ordinal()] = resources.getString(ResourceIds.opt9Label);
        states[OptionItem.OPT_9.ordinal()] = options.isOption9();

        // OPT_10
        iconRes[OptionItem.OPT_10.ordinal()] = DrawableIds.opt10Icon;
        texts[OptionItem.OPT_10.ordinal()] = resources.getString(ResourceIds.opt10Label);
        states[OptionItem.OPT_10.ordinal()] = options.isOption10();

        // OPT_1
        iconRes[OptionItem.OPT_1.ordinal()] = 0;
        texts[OptionItem.OPT_1.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt1Label);
        states[OptionItem.OPT_1.ordinal()] = options.isOption1();

        // OPT_16
        iconRes[OptionItem.OPT_16.ordinal()] = 0;
        texts[OptionItem.OPT_16.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt16Label);
        states[OptionItem.OPT_16.ordinal()] = options.isOption16();

        // OPT_11
        iconRes[OptionItem.OPT_11.ordinal()] = 0;
        texts[OptionItem.OPT_11.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt11Label);
        states[OptionItem.OPT_11.ordinal()] = options.isOption11();

        // OPT_23
        iconRes[OptionItem.OPT_23.ordinal()] = 0;
        texts[OptionItem.OPT_23.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt23Label);
        states[OptionItem.OPT_23.ordinal()] = options.isOption23();

        // OPT_21
        iconRes[OptionItem.OPT_21.ordinal()] = 0;
        texts[OptionItem.OPT_21.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt21Label);
        states[OptionItem.OPT_21.ordinal()] = options.isOption21();

        // OPT_22
        iconRes[OptionItem.OPT_22.ordinal()] = 0;
        texts[OptionItem.OPT_22.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt22Label);
        states[OptionItem.OPT_22.ordinal()] = options.isOption22();

        // OPT_14
        iconRes[OptionItem.OPT_14.ordinal()] = 0;
        texts[OptionItem.OPT_14.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt14Label);
        states[OptionItem.OPT_14.ordinal()] = options.isOption14();

        // OPT_19
        iconRes[OptionItem.OPT_19.ordinal()] = 0;
        texts[OptionItem.OPT_19.ordinal()] = " \t\t" + resources.getString(ResourceIds.opt19Label);
        states[OptionItem.OPT_19.ordinal()] = options.isOption19();

        // OPT_20
        iconRes[OptionItem.OPT_20.ordinal()] = 0;
        texts[OptionItem.OPT_20.ordinal()] = resources.getString(ResourceIds.opt20Label) + " \t\t" + resources.getString(ResourceIds.opt20Detail);
        states[OptionItem.OPT_20.ordinal()] = options.isOption20();

        // OPT_28
        iconRes[OptionItem.OPT_28.ordinal()] = 0;
        texts[OptionItem.OPT_28.ordinal()] = resources.getString(ResourceIds.opt28Label) + " \t\t" + resources.getString(ResourceIds.opt28Detail);
        states[OptionItem.OPT_28.ordinal()] = options.isOption28();

        // OPT_2
        iconRes[OptionItem.OPT_2.ordinal()] = 0;
        texts[OptionItem.OPT_2.ordinal()] = resources.getString(ResourceIds.opt2Label) + " \t\t" + resources.getString(ResourceIds.opt2Detail);
        states[OptionItem.OPT_2.ordinal()] = options.isOption2();

        // OPT_26
        iconRes[OptionItem.OPT_26.ordinal()] = 0;
        texts[OptionItem.OPT_26.ordinal()] = resources.getString(ResourceIds.opt26Label) + " \t\t" + resources.getString(ResourceIds.opt26Detail);
        states[OptionItem.OPT_26.ordinal()] = options.isOption26();

        // OPT_6
        iconRes[OptionItem.OPT_6.ordinal()] = DrawableIds.opt6Icon;
        texts[OptionItem.OPT_6.ordinal()] = resources.getString(ResourceIds.opt6Label);
        states[OptionItem.OPT_6.ordinal()] = options.isOption6();

        // OPT_7
        iconRes[OptionItem.OPT_7.ordinal()] = DrawableIds.opt7Icon;
        texts[OptionItem.OPT_7.ordinal()] = resources.getString(ResourceIds.opt7Label);
        states[OptionItem.OPT_7.ordinal()] = options.isOption7();

        // OPT_8
        iconRes[OptionItem.OPT_8.ordinal()] = DrawableIds.opt8Icon;
        texts[OptionItem.OPT_8.ordinal()] = resources.getString(ResourceIds.opt8Label);
        states[OptionItem.OPT_8.ordinal()] = options.isOption8();

        // OPT_5
        iconRes[OptionItem.OPT_5.ordinal()] = DrawableIds.opt5Icon;
        texts[OptionItem.OPT_5.ordinal()] = resources.getString(ResourceIds.opt5Label);
        states[OptionItem.OPT_5.ordinal()] = options.isOption5();

        // OPT_15
        iconRes[OptionItem.OPT_15.ordinal()] = DrawableIds.opt15Icon;
        texts[OptionItem.OPT_15.ordinal()] = resources.getString(ResourceIds.opt15Label);
        states[OptionItem.OPT_15.ordinal()] = options.isOption15();

        // OPT_17
        iconRes[OptionItem.OPT_17.ordinal()] = 0;
        texts[OptionItem.OPT_17.ordinal()] = resources.getString(ResourceIds.opt17Label) + " \t\t" + resources.getString(ResourceIds.opt17Detail);
        states[OptionItem.OPT_17.ordinal()] = options.isOption17();

        // --- 3. Botones de Acción ---

        iconRes[OptionItem.ACTION_REVERT.ordinal()] = android.R.drawable.ic_menu_revert;
        texts[OptionItem.ACTION_REVERT.ordinal()] = resources.getString(ResourceIds.revertLabel);
        // The Revert row is never shown checked.
        states[OptionItem.ACTION_REVERT.ordinal()] = false;

        iconRes[OptionItem.ACTION_INFO.ordinal()] = android.R.drawable.ic_menu_info_details;
        // Title and suffix are joined by a space and upper-cased with the default locale; if that
        // throws, the mixed-case text is kept and only a debug line is logged.
        String displayTitle = resources.getString(ResourceIds.infoTitle) + " " + resources.getString(ResourceIds.infoTitleSuffix);
        try {
            displayTitle = displayTitle.toUpperCase();
        } catch (Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
        }

        // The description goes on a second line under the upper-case title.
        texts[OptionItem.ACTION_INFO.ordinal()] = displayTitle +"\n"+ resources.getString(ResourceIds.infoDescription);
        // Unlike the option rows, the Info row's checked state comes from the inherited
        // prefs.isProcessing(), not from ShortcutPreferences.
        states[OptionItem.ACTION_INFO.ordinal()] = prefs.isProcessing();
    }

    @Override
    protected void onOptionChanged(int position, boolean isChecked) {
        // Posiciones fuera de la lista no hacen nada
        if (position < 0 || position >= OptionItem.values().length) {
            return;
        }
        // Usamos los enums como "Magic Numbers" seguros
        switch (OptionItem.values()[position]) {
            // Each case first writes the new state to ShortcutPreferences and then tells the host,
            // each step skipped when its target is null; toggling position 1 on calls
            // setOption24(true) and then onItem1Changed(true).
            case OPT_3:
                if (options != null) {
                    options.setOption3(isChecked);
                }
                if (listener != null) {
                    listener.onItem0Changed(isChecked);
                }
                break;
            case OPT_24:
                if (options != null) {
                    options.setOption24(isChecked);
                }
                if (listener != null) {
                    listener.onItem1Changed(isChecked);
                }
                break;
            case OPT_4:
                if (options != null) options.setOption4(isChecked);
                if (listener != null) listener.onItem2Changed(isChecked);
                break;
            case OPT_25:
                if (options != null) options.setOption25(isChecked);
                if (listener != null) listener.onItem3Changed(isChecked);
                break;
            case OPT_12:
                if (options != null) options.setOption12(isChecked);
                if (listener != null) listener.onItem4Changed(isChecked);
                break;
            case OPT_13:
                if (options != null) options.setOption13(isChecked);
                if (listener != null) listener.onItem5Changed(isChecked);
                break;
            case OPT_18:
                if (options != null) options.setOption18(isChecked);
                if (listener != null) listener.onItem6Changed(isChecked);
                break;
            case OPT_27:
                if (options != null) options.setOption27(isChecked);
                if (listener != null) listener.onItem7Changed(isChecked);
                break;
            case OPT_29:
                if (options != null) options.setOption29(isChecked);
                if (listener != null) listener.onItem8Changed(isChecked);
                break;
            case OPT_9:
                if (options != null) options.setOption9(isChecked);
                if (listener != null) listener.onItem9Changed(isChecked);
                break;
            case OPT_10:
                if (options != null) options.setOption10(isChecked);
                if (listener != null) listener.onItem10Changed(isChecked);
                break;
            case OPT_1:
                if (options != null) options.setOption1(isChecked);
                if (listener != null) listener.onItem11Changed(isChecked);
                break;
            case OPT_16:
                if (options != null) options.setOption16(isChecked);
                if (listener != null) listener.onItem12Changed(isChecked);
                break;
            case OPT_11:
                if (options != null) options.setOption11(isChecked);
                if (listener != null) listener.onItem13Changed(isChecked);
                break;
            case OPT_23:
                if (options != null) options.setOption23(isChecked);
                if (listener != null) listener.onItem14Changed(isChecked);
                break;
            case OPT_21:
                if (options != null) options.setOption21(isChecked);
                if (listener != null) listener.onItem15Changed(isChecked);
                break;
            case OPT_22:
                if (options != null) options.setOption22(isChecked);
                if (listener != null) listener.onItem16Changed(isChecked);
                break;
            case OPT_14:
                if (options != null) options.setOption14(isChecked);
                if (listener != null) listener.onItem17Changed(isChecked);
                break;
            case OPT_19:
                if (options != null) options.setOption19(isChecked);
                if (listener != null) listener.onItem18Changed(isChecked);
                break;
            case OPT_20:
                if (options != null) options.setOption20(isChecked);
                if (listener != null) listener.onItem19Changed(isChecked);
                break;
            case OPT_28:
                if (options != null) options.setOption28(isChecked);
                if (listener != null) listener.onItem20Changed(isChecked);
                break;
            case OPT_2:
                if (options != null) options.setOption2(isChecked);
                if (listener != null) listener.onItem21Changed(isChecked);
                break;
            case OPT_26:
                if (options != null) options.setOption26(isChecked);
                if (listener != null) listener.onItem22Changed(isChecked);
                break;
            case OPT_6:
                if (options != null) options.setOption6(isChecked);
                if (listener != null) listener.onItem23Changed(isChecked);
                break;
            case OPT_7:
                if (options != null) options.setOption7(isChecked);
                if (listener != null) listener.onItem24Changed(isChecked);
                break;
            case OPT_8:
                if (options != null) options.setOption8(isChecked);
                if (listener != null) listener.onItem25Changed(isChecked);
                break;
            case OPT_5:
                if (options != null) options.setOption5(isChecked);
                if (listener != null) listener.onItem26Changed(isChecked);
                break;
            case OPT_15:
                if (options != null) options.setOption15(isChecked);
                if (listener != null) listener.onItem27Changed(isChecked);
                break;
            case OPT_17:
                if (options != null) options.setOption17(isChecked);
                if (listener != null) listener.onItem28Changed(isChecked);
                break;
        }
    }

    @Override
    protected void onItemClicked(int position) {
        // 1. Primero manejamos las prioridades (Acciones especiales)
        if (handleRevertItem(position)) return;
        // The action rows are tested before the base class sees the click, so a click on Revert or
        // Info never reaches super.onItemClicked.
        if (handleInfoItem(position)) return;

        // 2. Si no fue acción, le pasamos la pelota a la base
        super.onItemClicked(position);
    }

    @Override
    protected void onDoneClicked() {
        // Save is requested before close, and closeDialog runs only with an attached listener, so
        // with no listener a Done click neither saves nor closes the dialog.
        if (listener != null) {
            listener.onSaveRequested();
            listener.onCloseRequested2();
            closeDialog();
        }
    }

    /**
     * The keys' options and order go back to their defaults, and the rows show them.
     */
    @Override
    protected void applyDefaults() {
        if (listener != null) {
            // The host reset is requested before reloadItems; with no listener only the reload
            // happens.
            listener.onKeyboardResetRequested();
        }
        reloadItems();
    }

    private boolean handleRevertItem(int position) {
        if (position == OptionItem.ACTION_REVERT.ordinal()) {
            // Revert only calls the inherited requestRestoreDefaults and returns true, so
            // onItemClicked stops here.
            requestRestoreDefaults();
            return true;
        }
        return false;
    }

    private boolean handleInfoItem(int position) {
        if (position == OptionItem.ACTION_INFO.ordinal()) {
            if (listener != null) {
                // Passes infoTitle, the same string id used at the start of the row's text; true
                // is returned even without a listener, so the click still stops here.
                listener.showErrorRes(ResourceIds.infoTitle);
            }
            return true;
        }
        return false;
    }
}
