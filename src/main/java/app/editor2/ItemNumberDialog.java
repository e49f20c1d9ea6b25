/*
 * Asks the user for a number from 1 to 29 for one item and reports it to the host activity through
 * NumberListener. show packs the item name, current position, item text, optional explanation and
 * icon id into the arguments Bundle, and onCreate reads them back. buildDialog sets up the builder
 * and adds a submit button, and onViewInflated fills the texts and keeps the input field. The
 * submit button parses and range-checks the text in submitNumber, then calls onNumberEntered,
 * showError or showErrorRes on the host.
 */
package app.editor2;

import app.ui.CommonUtils;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import dialog.BaseDialogFragment;
import dialog.MessageDialogFragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ItemNumberDialog extends MessageDialogFragment  {

    /**
     * Keys under which newInstance stores the five values and onCreate reads them back; both sides
     * must use the same constant.
     */
    private static final String ARG_VIEW_NAME = "ARG_VIEW_NAME";
    private static final String ARG_ACTUAL_POS = "ARG_ACTUAL_POS";
    private static final String ARG_TEXT_HAS = "ARG_TEXT_HAS";
    private static final String ARG_EXPLANATION = "ARG_EXPLANATION";
    private static final String ARG_DRAWABLE = "ARG_DRAWABLE";

    // --- VISTA ---
    private EditText inputField;
    /**
     * Set in onAttach only when the context is an Activity, and cleared in onDetach; every
     * callback checks it for null, so with no host the input is dropped silently.
     */
    private NumberListener listener;

    // --- DATOS INTERNOS ---
    private String viewName;
    private String actualPos;
    private String textHas;
    private String explanation;
    private int drawableRes;

    // Interfaz de comunicación para devolver el número escrito
    public interface NumberListener {
        void onNumberEntered(String name, int value);
        void showErrorRes(int errorMsgResId);
        void showError(String error);
    }

    /**
     * The values go through the arguments Bundle and are read back in onCreate, not kept in fields set
     * here.
     */
    private static ItemNumberDialog newInstance(String viewName, String actualPos, String textHas, String explanation, int drawableRes) {
        ItemNumberDialog dialog = new ItemNumberDialog();
        Bundle args = new Bundle();
        args.putString(ARG_VIEW_NAME, viewName);
        args.putString(ARG_ACTUAL_POS, actualPos);
        args.putString(ARG_TEXT_HAS, textHas);
        args.putString(ARG_EXPLANATION, explanation);
        args.putInt(ARG_DRAWABLE, drawableRes);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Entry point for callers: the values are packed by newInstance and the dialog is handed to
     * BaseDialogFragment.showDialog.
     */
    static void show(androidx.appcompat.app.AppCompatActivity fragmentManager, String viewName, String actualPos, String textHas, String explanation, int drawableRes) {
        BaseDialogFragment.showDialog(fragmentManager, newInstance(viewName, actualPos, textHas, explanation, drawableRes));
    }

    /**
     * Filled in onCreate from getResources(); buildMessage falls back to getResourcesSafe() if it
     * is still null.
     */
    private Resources resources;

    // --- MÉTODOS PRIVADOS ---
    private String buildMessage() {
        // For actualPos "7" the text reads the position label, a space and 7, then on a new line
        // the title, a space, the range hint and the literal 29) that closes the range; with no
        // resources it returns an empty string.
        if (resources == null) resources = getResourcesSafe();

        if (resources != null) {
            String baseMessage = resources.getString(ResourceIds.currentPositionLabel) + " " + actualPos;
            baseMessage += "\n" + resources.getString(ResourceIds.itemNumberTitle);
            baseMessage += " "  + resources.getString(ResourceIds.rangeHint);
            baseMessage += "29)";
            return baseMessage;
        }
        return "";
    }

    // --- CALLBACKS ---
    @Override
    protected int getLayoutResId() {
        return LayoutRes.itemNumberDialog;
    }

    @Override
    protected void buildDialog(androidx.appcompat.app.AlertDialog.Builder builder) {
        setCustomView(builder);
        applyIconAndTitle(builder);
        addLoggedDismissButton(builder);

        // Botón para enviar el número
        if (builder != null) {
            // The dialog is dismissed right after submitNumber even when the value is rejected, so
            // errors reach the user only through the host's showError or showErrorRes.
            builder.setPositiveButton(ResourceIds.submitLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitNumber(inputField);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onViewInflated(View view) {
        TextView textHasView = view.findViewById(ViewIds.itemText);
        if (textHasView != null) {
            textHasView.setText(textHas);
            // Zero, which getInt also returns for a missing key, means no icon; otherwise the
            // drawable goes on the left edge with 8 pixels of padding, and a failure there is only
            // logged.
            if (drawableRes != 0) {
                try {
                    textHasView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
                    textHasView.setCompoundDrawablePadding(8);
                } catch (Exception e) {
                    CommonUtils.logDebug(logTag,"ko "+ e);
                }
            }
        }

        TextView explanationView = view.findViewById(ViewIds.explanationText);
        if (explanationView != null) {
            // A null or empty explanation hides the view with GONE so it takes no space in the
            // layout.
            if (explanation != null && explanation.length() > 0) {
                explanationView.setVisibility(View.VISIBLE);
                explanationView.setText(explanation);
            } else {
                explanationView.setVisibility(View.GONE);
            }
        }

        TextView messageView = view.findViewById(ViewIds.messageText);
        if (messageView != null) {
            messageView.setText(buildMessage());
        }

        // Kept for the submit button; if the layout has no such view it stays null and
        // submitNumber does nothing.
        inputField = view.findViewById(ViewIds.numberInput);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves the listener null instead of failing; an Activity that
        // lacks NumberListener throws with a message naming this dialog.
        if (context instanceof Activity){
            try {
                listener = (NumberListener) context;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement " + ItemNumberDialog.class.getSimpleName());
            }
        }
    }

    @Override
    protected void setTitle() {
        titleResId = ResourceIds.itemNumberTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the arguments are read so buildMessage and submitNumber can fetch strings;
        // arguments is an inherited field.
        resources = getResources();

        if (arguments != null) {
            viewName = arguments.getString(ARG_VIEW_NAME);
            actualPos = arguments.getString(ARG_ACTUAL_POS);
            textHas = arguments.getString(ARG_TEXT_HAS);
            explanation = arguments.getString(ARG_EXPLANATION);
            drawableRes = arguments.getInt(ARG_DRAWABLE);
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared before super.onDetach() runs, so nothing fired during it reaches the
        // host.
        listener = null;
        super.onDetach();
    }

    // --- MÉTODOS PRIVADOS ---
    private void submitNumber(EditText input) {
        // "12" reaches onNumberEntered(viewName, 12); "abc" or a value too large for an int is
        // logged and leaves newPos at 0, so it joins "0", "30" and "-4" in the showError branch
        // with the invalid-number text, the range hint and 29); an empty field sends the
        // emptyNumber resource id instead.
        if (input != null) {
            String inputString = input.getText().toString();
            if (inputString != null && inputString.length() > 0) {
                int newPos = 0;
                try {
                    newPos = Integer.parseInt(inputString);
                } catch (NumberFormatException e) {
                    logMessage("ko parseInt, EXCEPTION: " + e);
                }

                // Validamos el rango en el Fragment
                if (newPos <= 0 || newPos > 29) {
                    // The message stays empty when resources is null, yet showError is still
                    // called with it.
                    String errorMsg = "";
                    if (resources != null) {
                        errorMsg = resources.getString(ResourceIds.invalidNumber) + "\n" +
                                resources.getString(ResourceIds.rangeHint) + "29)";
                    }
                    if (listener != null) {
                        listener.showError(errorMsg);
                    }
                } else {
                    // Todo es correcto. Enviamos el número al Activity.
                    if (listener != null) {
                        listener.onNumberEntered(viewName, newPos);
                    }
                }
            } else {
                // Campo vacío
                if (listener != null) {
                    listener.showErrorRes(ResourceIds.emptyNumber);
                }
            }
        }
    }
}
