/*
 * Shows a 21-row checklist dialog whose rows mirror settings held in prefs and in the host
 * activity, and writes each change back to both. onAttach requires the host to implement Callbacks
 * and onDetach clears it, so every use of callbacks is null-checked. A checkbox change enters
 * onItemChecked, which either reverts it or hands it to the base class. It is reverted for rows
 * blocked in two activity classes, and for row 0 while prefs.isHeader() is false. onOptionChanged
 * maps each row index to a prefs setter, a callback, or both, and the last row restores defaults
 * through applyDefaults, which writes them and then reloads the items.
 */
package checklist;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.ui.CommonUtils;

import com.valrelin.vttvfull.vttv.ui.ExperimentalActivity;
import com.valrelin.vttvfull.vttv.ui.TvPlusActivity;

import dialog.BaseDialogFragment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 *  Diálogo de checklist: cada fila activa o desactiva una opción
 *  y avisa a la actividad mediante {@link Callbacks}.
 */
public class ChecklistFragment extends BaseChecklistFragment {

    /**
     * Implemented by the host activity, which onAttach enforces. Each setter receives the new
     * state of one row by index, except rows 4 and 5, which use onLoopToggled and
     * onShuffleToggled. The three is...Enabled getters supply the initial states of rows 1, 2 and
     * 18 in place of prefs, and refreshSettings is called after a row-0 click is reverted.
     */
    public interface Callbacks {
        void setOption0(final boolean isChecked);

        void setOption1(final boolean isChecked);

        void setOption2(final boolean isChecked);

        void setOption3(final boolean isChecked);

        void onLoopToggled(final boolean isChecked);

        void onShuffleToggled(final boolean isChecked);

        void setOption6(final boolean isChecked);

        void setOption7(final boolean isChecked);

        void setOption8(final boolean isChecked);

        void setOption9(final boolean isChecked);

        void setOption10(final boolean isChecked);

        void setOption11(final boolean isChecked);

        void setOption12(final boolean isChecked);

        void setOption13(final boolean isChecked);

        void setOption14(final boolean isChecked);

        void setOption15(final boolean isChecked);

        void setOption16(final boolean isChecked);

        void setOption17(final boolean isChecked);

        void setOption18(final boolean isChecked);

        void setOption19(final boolean isChecked);

        boolean isOption1Enabled();

        boolean isOption2Enabled();

        boolean isOption18Enabled();

        void refreshSettings();
    }

    /**
     * Row count shared by both buildItems methods and handleLastAction; the last index, 20, is the
     * restore-defaults row. The private buildItems writes exactly this many entries, so adding a
     * row means changing both this constant and that method.
     */
    private static final int _CHECKLIST_ITEMS_COUNT = 21;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private Callbacks callbacks;

    // Revierte la casilla y muestra un aviso; la opción no se cambia aquí.
    private boolean toggleAndNotify(int index, boolean isChecked) {
        setItemChecked(index, !isChecked);
        showMessage();
        // isChecked is the state after the click, so !isChecked restores the earlier one;
        // returning true makes onItemChecked stop before super.onItemChecked.
        return true;
    }

    // Configura la lista de ítems según el estado de las preferencias.
    private void buildItems(int[] iconRes, CharSequence[] labels, boolean[] checkedStates) {
        // index advances once per row, so each // N marker names the row its block fills and the
        // order of the blocks is the row order.
        int index = 0;

        // 0
        iconRes[index] = DrawableIds.option0Icon;
        labels[index] = resources.getString(ResourceIds.option0Label);
        // Rows written as prefs == null || ... default to checked when prefs is missing, and rows
        // written as prefs != null && ... (4, 5, 6, 17, 19) default to unchecked; with prefs null,
        // row 0 is checked and row 4 is not.
        checkedStates[index++] = prefs == null || prefs.isVibrateEnabled();

        // 1
        iconRes[index] = 0;
        // Icon id 0 gives the row no drawable when ItemViewHolder binds it. The leading spaces and
        // tabs here and in other labels stay in the visible text, and ItemViewHolder strips the
        // tabs only from the checkbox's content description.
        labels[index] = resources.getString(ResourceIds.option1Label) + " \t" + resources.getString(ResourceIds.option1LabelSuffix);
        // Rows 1, 2 and 18 take their state from the attached host first and fall back to prefs
        // only when callbacks is null.
        checkedStates[index++] = callbacks != null
                ? callbacks.isOption1Enabled()
                : (prefs == null || prefs.isAudioFocus());

        // 2
        iconRes[index] = DrawableIds.option2Icon;
        labels[index] = resources.getString(ResourceIds.option2Label);
        checkedStates[index++] = callbacks != null
                ? callbacks.isOption2Enabled()
                : (prefs == null || prefs.isStrictEnabled());

        // 3
        iconRes[index] = 0;
        labels[index] = " \t\t" + resources.getString(ResourceIds.option3Label);
        checkedStates[index++] = prefs == null || prefs.isSplit();

        // 4
        iconRes[index] = 0;
        labels[index] = " \t\t" + resources.getString(ResourceIds.option4Label);
        checkedStates[index++] = prefs != null && prefs.isLoopPlayEnabled();

        // 5
        iconRes[index] = 0;
        labels[index] = " \t\t" + resources.getString(ResourceIds.option5Label)
                + " (" + resources.getString(ResourceIds.option5NoteStart) + " "
                + resources.getString(ResourceIds.option5NoteEnd) + ")";
        checkedStates[index++] = prefs != null && prefs.isHighlightEnabled();

        // 6
        iconRes[index] = 0;
        labels[index] = " \t\t" + resources.getString(ResourceIds.option6Label);
        checkedStates[index++] = prefs != null && prefs.isSaveInfo();

        // 7
        iconRes[index] = DrawableIds.option7Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option7Label);
        checkedStates[index++] = prefs == null || prefs.isHighlightedText();

        // 8
        iconRes[index] = DrawableIds.option8Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option8Label);
        checkedStates[index++] = prefs == null || prefs.isDarkTheme();

        // 9
        iconRes[index] = DrawableIds.option9Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option9Label);
        checkedStates[index++] = prefs == null || prefs.isSelectable();

        // 10
        iconRes[index] = DrawableIds.option10Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option10Label);
        checkedStates[index++] = prefs == null || prefs.isAntiAlias();

        // 11
        iconRes[index] = DrawableIds.option11Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option11Label);
        checkedStates[index++] = prefs == null || prefs.isDropShadow();

        // 12
        iconRes[index] = 0;
        labels[index] = resources.getString(ResourceIds.option12LabelStart) + "  \t\t"
                + resources.getString(ResourceIds.optionLabelPrefix) + " " + resources.getString(ResourceIds.option12Label);
        checkedStates[index++] = prefs == null || prefs.isWrapEnabled();

        // 13
        iconRes[index] = DrawableIds.option13Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option13Label);
        checkedStates[index++] = prefs == null || prefs.isUnderline();

        // 14
        iconRes[index] = DrawableIds.option14Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option14Label);
        checkedStates[index++] = prefs == null || prefs.isLargeLayout();

        // 15
        iconRes[index] = DrawableIds.option15Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option15Label);
        checkedStates[index++] = prefs == null || prefs.isItalic();

        // 16
        iconRes[index] = DrawableIds.option16Icon;
        labels[index] = resources.getString(ResourceIds.optionLabelPrefix) + " "
                + resources.getString(ResourceIds.option16Label);
        checkedStates[index++] = prefs == null || prefs.isFlip();

        // 17
        iconRes[index] = DrawableIds.option17Icon;
        labels[index] = " \t\t" + resources.getString(ResourceIds.option17Label);
        checkedStates[index++] = prefs != null && prefs.isAnimationEnabled();

        // 18
        iconRes[index] = DrawableIds.option18Icon;
        labels[index] = resources.getString(ResourceIds.option18Label)
                + "\n(" + resources.getString(ResourceIds.option18NoteStart) + " " + resources.getString(ResourceIds.option18NoteEnd) + ")";
        checkedStates[index++] = callbacks != null
                ? callbacks.isOption18Enabled()
                : (prefs == null || prefs.isOpenOnStart());

        // 19
        iconRes[index] = DrawableIds.option2Icon;
        labels[index] = resources.getString(ResourceIds.option19Label)
                + "\n(" + resources.getString(ResourceIds.option19NoteStart) + " " + resources.getString(ResourceIds.option19NoteEnd) + ")";
        checkedStates[index++] = prefs != null && prefs.isCompressed();

        // 20
        iconRes[index] = android.R.drawable.ic_menu_revert;
        labels[index] = resources.getString(ResourceIds.option20Label);
        // Row 20 is an action, not a setting, so it is always built unchecked; as the last row it
        // does not advance index, so a row added after it would need index++ here.
        checkedStates[index] = false;
    }

    // Si las preferencias no permiten cambiar la primera opción, se revierte y se pide refrescar
    private boolean handleFirstToggle(int position, boolean isChecked) {
        // Within this class header is set false only when rows 1 and 2 are both off, so in that
        // state each row-0 click is put back and the host is asked to refresh; with prefs null the
        // rule is skipped and the click goes on.
        if (prefs != null && !prefs.isHeader() && position == 0) {
            setItemChecked(position, !isChecked);
            refreshCallback();
            return true;
        }

        return false;
    }

    private boolean handleLastAction(int position) {
        // A click on the body of row 20 starts a restore here, and returning true keeps it from
        // super.onItemClicked; other rows return false and go on.
        if (position == _CHECKLIST_ITEMS_COUNT - 1) {
            requestRestoreDefaults();
            return true;
        }
        return false;
    }

    // En TvPlusActivity y ExperimentalActivity algunas opciones no se pueden cambiar.
    private boolean handleActivityToggle(int position, boolean isChecked) {
        if (activity == null) {
            return false;
        }

        // Matching is by simple class name, so a subclass of either activity, having its own name,
        // is not blocked; with activity null nothing is blocked.
        String activityName = activity.getClass().getSimpleName();
        if (activityName.equals(TvPlusActivity.class.getSimpleName())) {
            // In TvPlusActivity rows 0, 1, 2, 18 and 19 are reverted with a toast; every other row
            // returns false so the later checks in onItemChecked still run.
            switch (position) {
                case 0:
                case 1:
                case 2:
                case 18:
                case 19:
                    return toggleAndNotify(position, isChecked);
                default:
                    return false;
            }
        }

        // ExperimentalActivity blocks row 18 only.
        if (activityName.equals(ExperimentalActivity.class.getSimpleName()) && position == 18) {
            return toggleAndNotify(position, isChecked);
        }

        return false;
    }

    // Restauramos ajustes a sus valores por defecto y refrescamos callbacks.
    @Override
    protected void applyDefaults() {
        // If either is missing nothing is reset and reloadItems is not called, so the list keeps
        // its current checks.
        if (prefs == null || callbacks == null) {
            return;
        }

        // Rows 0, 3, 4, 5, 6, 18 and 19 are reset through callbacks alone, the same split as in
        // onOptionChanged, where those rows have no prefs setter. Resulting states: rows 0–3, 5,
        // 7–12, 17 and 18 on; rows 4, 6, 13–16 and 19 off.
        callbacks.setOption0(true);

        // Header is set true together with rows 1 and 2, matching the coupling in onOptionChanged.
        prefs.setAudioFocus(true);
        prefs.setHeader(true);
        callbacks.setOption1(true);

        prefs.setStrict(true);
        callbacks.setOption2(true);

        callbacks.setOption3(true);
        callbacks.onLoopToggled(false);
        callbacks.onShuffleToggled(true);

        prefs.setDoubleTap(true);
        callbacks.setOption7(true);
        prefs.setDarkMode(true);
        callbacks.setOption8(true);
        prefs.setSelectable(true);
        callbacks.setOption9(true);
        prefs.setInvert(true);
        callbacks.setOption10(true);
        prefs.setDropShadow(true);
        callbacks.setOption11(true);
        prefs.setWrapEnabled(true);
        callbacks.setOption12(true);

        prefs.setUnderline(false);
        callbacks.setOption13(false);
        prefs.setLargeLayout(false);
        callbacks.setOption14(false);
        prefs.setShadow(false);
        callbacks.setOption15(false);
        prefs.setFlip(false);
        callbacks.setOption16(false);
        prefs.setAnimationEnabled(true);
        callbacks.setOption17(true);
        callbacks.setOption18(true);

        callbacks.setOption19(false);
        callbacks.setOption6(false);

        // Runs after every setter above, so the reloaded rows can pick up the reset values.
        reloadItems();
    }

    @Override
    protected void setTitle() {
        titleResId = ResourceIds.checklistTitle;
    }

    @Override
    protected List<ChecklistItem> buildItems() {
        // Three parallel arrays are filled by the private overload, then zipped into items whose
        // position equals the row index i.
        int[] iconRes = new int[_CHECKLIST_ITEMS_COUNT];
        CharSequence[] labels = new CharSequence[_CHECKLIST_ITEMS_COUNT];
        boolean[] checkedStates = new boolean[_CHECKLIST_ITEMS_COUNT];
        buildItems(iconRes, labels, checkedStates);

        List<ChecklistItem> items = new ArrayList<>();
        for (int i = 0; i < _CHECKLIST_ITEMS_COUNT; i++) {
            // The String cast holds because every label is built from Resources.getString results
            // or string concatenation.
            items.add(new ChecklistItem(iconRes[i], (String) labels[i], checkedStates[i], i));
        }
        return items;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host context must implement Callbacks; otherwise attaching throws a RuntimeException
        // naming the context.
        if (!(context instanceof Callbacks)) {
            throw new RuntimeException(context.toString() + " must implement " + Callbacks.class.getSimpleName());
        }
        callbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    private static ChecklistFragment create() {
        return new ChecklistFragment();
    }

    public static void attachTo(final androidx.appcompat.app.AppCompatActivity activity) {
        // Wraps a new instance in BaseDialogFragment.showDialog; the host must implement Callbacks
        // or onAttach throws.
        BaseDialogFragment.showDialog(activity, create());
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        // The activity block runs before the row-0 header rule, so in TvPlusActivity a row-0 click
        // shows the blocked toast and never reaches handleFirstToggle.
        if (handleActivityToggle(position, isChecked)) {
            return;
        }

        if (handleFirstToggle(position, isChecked)) {
            return;
        }

        // Checking row 19 shows an info toast, but the change still goes on to the base class;
        // unchecking it shows nothing.
        if (position == 19 && isChecked) {
            showInfoMessage();
        }

        super.onItemChecked(position, isChecked);
    }

    @Override
    protected void onOptionChanged(final int position, boolean isChecked) {
        // Logged before the prefs check; with prefs null nothing below runs, not even the
        // callback-only rows or the restore on row 20.
        CommonUtils.logInfo(logTag, "onClickPosition " + position + " , " + isChecked);
        if (prefs == null) {
            return;
        }

        switch (position) {
            case 0:
                if (callbacks != null) {
                    callbacks.setOption0(isChecked);
                }
                break;
            case 1:
                prefs.setAudioFocus(isChecked);
                // Header turns on with this row. It turns off only when isStrictEnabled() is also
                // false, so turning row 1 off keeps header on while that stays true.
                if (isChecked) {
                    prefs.setHeader(true);
                } else if (!prefs.isStrictEnabled()) {
                    // Once header is false, handleFirstToggle reverts every row-0 click until row
                    // 1 or 2 is turned on again.
                    prefs.setHeader(false);
                }
                if (callbacks != null) {
                    callbacks.setOption1(isChecked);
                }
                break;
            case 2:
                prefs.setStrict(isChecked);
                // Same rule as row 1, mirrored. Header turns off only when isAudioFocus() is also
                // false.
                if (isChecked) {
                    prefs.setHeader(true);
                } else if (!prefs.isAudioFocus()) {
                    prefs.setHeader(false);
                }
                if (callbacks != null) {
                    callbacks.setOption2(isChecked);
                }
                break;
            case 3:
                if (callbacks != null) {
                    callbacks.setOption3(isChecked);
                }
                break;
            case 4:
                if (callbacks != null) {
                    callbacks.onLoopToggled(isChecked);
                }
                break;
            case 5:
                if (callbacks != null) {
                    callbacks.onShuffleToggled(isChecked);
                }
                break;
            case 6:
                if (callbacks != null) {
                    callbacks.setOption6(isChecked);
                }
                break;
            case 7:
                prefs.setDoubleTap(isChecked);
                if (callbacks != null) {
                    callbacks.setOption7(isChecked);
                }
                break;
            case 8:
                prefs.setDarkMode(isChecked);
                if (callbacks != null) {
                    callbacks.setOption8(isChecked);
                }
                break;
            case 9:
                prefs.setSelectable(isChecked);
                if (callbacks != null) {
                    callbacks.setOption9(isChecked);
                }
                break;
            case 10:
                prefs.setInvert(isChecked);
                if (callbacks != null) {
                    callbacks.setOption10(isChecked);
                }
                break;
            case 11:
                prefs.setDropShadow(isChecked);
                if (callbacks != null) {
                    callbacks.setOption11(isChecked);
                }
                break;
            case 12:
                prefs.setWrapEnabled(isChecked);
                if (callbacks != null) {
                    callbacks.setOption12(isChecked);
                }
                break;
            case 13:
                prefs.setUnderline(isChecked);
                if (callbacks != null) {
                    callbacks.setOption13(isChecked);
                }
                break;
            case 14:
                prefs.setLargeLayout(isChecked);
                if (callbacks != null) {
                    callbacks.setOption14(isChecked);
                }
                break;
            case 15:
                prefs.setShadow(isChecked);
                if (callbacks != null) {
                    callbacks.setOption15(isChecked);
                }
                break;
            case 16:
                prefs.setFlip(isChecked);
                if (callbacks != null) {
                    callbacks.setOption16(isChecked);
                }
                break;
            case 17:
                prefs.setAnimationEnabled(isChecked);
                if (callbacks != null) {
                    callbacks.setOption17(isChecked);
                }
                break;
            case 18:
                if (callbacks != null) {
                    callbacks.setOption18(isChecked);
                }
                break;
            case 19:
                if (callbacks != null) {
                    callbacks.setOption19(isChecked);
                }
                break;
            // Same action as handleLastAction, reached through the row's checkbox.
            case 20:
                requestRestoreDefaults();
                break;
            // Indices outside 0–20 are ignored.
            default:
                break;
        }
    }

    @Override
    protected void onItemClicked(int position) {
        if (handleLastAction(position)) {
            return;
        }

        super.onItemClicked(position);
    }

    private void showMessage() {
        if (resources != null) {
            // The toast needs resources; without them the checkbox revert in toggleAndNotify still
            // happens, only silently.
            String message = resources.getString(ResourceIds.blockedMessageStart) + " " + resources.getString(ResourceIds.blockedMessageEnd);
            CommonUtils.showToast(activity, message);
        }
    }

    private void refreshCallback() {
        if (callbacks != null) {
            // Asks the host to refresh after handleFirstToggle has put row 0 back; skipped when
            // detached.
            callbacks.refreshSettings();
        }
    }

    private void showInfoMessage() {
        if (resources != null) {
            // The toast text reuses the ending of row 19's note, the same string that appears in
            // that row's label.
            String message = resources.getString(ResourceIds.option19NoteEnd);
            CommonUtils.showToast(activity, message);
        }
    }
}
