/*
 * Connects an Activity's editor screen to an EditTextHelper, a TtsPreferences model, a
 * MessageBuilder for labels, and an EditorListener that shows messages and sets the enabled state
 * of formatting buttons. Most methods pass the call to the helper, and each is guarded so that it
 * does nothing once the helper reference is null. Clipboard reads go from getClipText through the
 * fallback in onPasteAction to handlePaste, which inserts the text or reports that there is
 * nothing to paste. Saving moves the editor text into the model with setLabelE, and onPaste reads
 * it back with getLabelE. The refresh methods push ten model flags to the listener, and release()
 * clears every reference, so any later call becomes a no-op.
 */
package app.editor;

import app.ui.TtsPreferences;
import app.ui.FileNameUtils;

import app.resources.ResourceIds;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import app.ui2.MessageBuilder;

/**
 * Fachada entre el Activity y el editor de texto.
 *
 * <p>Delega la edición de texto y spans a EditTextHelper, actualiza el estado
 * de los botones de formato mediante EditorListener, gestiona el portapapeles
 * y libera sus referencias en release().</p>
 */
class EditorActionController {
  /** Interfaz para notificar cambios de estado de la UI */
  interface EditorListener {
    void showMessage(int messageRes);

    void showError(String message);

    void onFinished();

    void setBoldEnabled(boolean enabled);

    void setItalicEnabled(boolean enabled);

    void setUnderlineEnabled(boolean enabled);

    void setStrikeEnabled(boolean enabled);

    void setHighlightEnabled(boolean enabled);

    void setListEnabled(boolean enabled);

    void setQuoteEnabled(boolean enabled);

    void setAlignEnabled(boolean enabled);

    void setCenterEnabled(boolean enabled);

    void setIndentEnabled(boolean enabled);
  }

  /**
   * Each of the five fields below can be set to null by release(), which is why every method
   * checks its field before using it.
   */
  private Activity activity;
  private EditTextHelper editorView;
  private TtsPreferences noteModel;
  private MessageBuilder settings;
  private EditorListener listener;

  EditorActionController(
      Activity activity,
      TtsPreferences noteModel,
      MessageBuilder settings,
      EditTextHelper editorView,
      EditorListener listener) {
    this.activity = activity;
    this.noteModel = noteModel;
    this.settings = settings;
    this.editorView = editorView;
    this.listener = listener;
  }

  /**
   * Replaces the current selection with non-empty clipboard text. A null or empty clip instead
   * joins the two clipboard-empty strings with a newline and reports them through showError. If
   * the activity has already been released, nothing is reported.
   */
  private void handlePaste(String clipText) {
    if (clipText != null && clipText.length() > 0) {
      if (editorView != null) {
        editorView.replaceSelection(clipText);
      }
    } else if (activity != null) {
      Resources res = activity.getResources();
      String msg = res.getString(ResourceIds.clipboardEmpty) + "\n" + res.getString(ResourceIds.nothingToPaste);
      if (listener != null) {
        listener.showError(msg);
      }
    }
  }

  /**
   * Used by the refresh methods so that the long-click and open-keyboard settings change in the
   * same step as the button states.
   */
  private void applyFlags(boolean longClick, boolean openKeyboard) {
    if (editorView != null) {
      editorView.setLongClickAndKeyboard(longClick, openKeyboard);
    }
  }

  /**
   * Reads only the first item of the primary clip and uses the application context for the system
   * service. It returns null at each step that fails: no service, no primary clip, no clip, no
   * item, or an item with no text (for example, a clip that holds only a URI).
   */
  private CharSequence getClipText() {
    if (activity == null) return null;
    ClipboardManager clipboard = (ClipboardManager)
        activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    if (clipboard == null) {
      logDebug("getCharSequenceFromClipData NULL");
      return null;
    }
    if (!clipboard.hasPrimaryClip()) {
      logDebug("clip hasPrimaryClip FALSE");
      return null;
    }
    ClipData clip = clipboard.getPrimaryClip();
    if (clip == null) {
      logDebug("clip NULL");
      return null;
    }
    ClipData.Item item = clip.getItemAt(0);
    if (item == null) {
      logDebug("item NULL");
      return null;
    }
    CharSequence text = item.getText();
    if (text == null) {
      logDebug("item NULL");
      return null;
    }
    return text;
  }

  private String getClipString() {
    CharSequence text = getClipText();
    return text == null ? null : text.toString();
  }

  /**
   * Second attempt used by onPasteAction. Concatenating with "" calls toString on the
   * SpannableString, so the result is a plain String with no spans.
   */
  private String getClipSpannable() {
    CharSequence text = getClipText();
    return text == null ? null : "" + new SpannableString(text);
  }

  /** Log de depuración (sin efecto) */
  private void logDebug(String message) {
  }

  /** Log de error (sin efecto) */
  private void logError(String message) {
  }

  /**
   * Restores text that saveNote stored in the model earlier. An empty or missing stored value
   * shows nothingToPaste instead of replacing the editor text.
   */
  void onPaste() {
    if (noteModel == null) return;
    String text = noteModel.getLabelE();
    if (!FileNameUtils.isEmpty(text)) {
      if (editorView != null) {
        editorView.setTextSafely(text);
      }
    } else if (listener != null) {
      listener.showMessage(ResourceIds.nothingToPaste);
    }
  }

  void applyResources(Resources res) {
    if (editorView != null) {
      editorView.onPrefsChanged(res);
    }
  }

  void setWrapEnabled(boolean enabled) {
    if (editorView != null) {
      editorView.setOpenKeyboardOnFocus(enabled);
    }
  }

  void setReadOnly(boolean enabled) {
    if (editorView != null) {
      editorView.setLongClickEnabled(enabled);
    }
  }

  /**
   * Despite its name, this calls the helper's removeSpan2 with the given span.
   */
  void applyForegroundColor(ForegroundColorSpan span) {
    if (editorView != null) {
      editorView.removeSpan2(span);
    }
  }

  void removeForegroundColor(ForegroundColorSpan span) {
    if (editorView != null) {
      editorView.removeSpanOnUiThread(span);
    }
  }

  /**
   * getEditable returns null whenever editorView is null, so inside the check editorView is known
   * to be set. Focus is requested before the whole text is selected.
   */
  void onSelectAll() {
    Editable text = getEditable();
    if (text != null) {
      editorView.requestFocusOnUi();
      Selection.selectAll(text);
    }
  }

  /**
   * The text is copied into the model before the editor is cleared. Doing it the other way round
   * would store an empty string.
   */
  void saveNote() {
    if (editorView == null || noteModel == null) return;
    String text = editorView.getTextString();
    noteModel.setLabelE(text);
    editorView.setTextSafely("");
  }

  void onCut() {
    if (editorView != null) {
      editorView.moveCursorToEnd();
    }
  }

  void setTextSize(int size) {
    if (editorView != null) {
      editorView.applyTextSize(size);
    }
  }

  /**
   * The helper is asked to apply the range after layout, not right away.
   */
  void setSelection(int start, int end) {
    if (editorView != null) {
      editorView.selectRangeAfterLayout(start, end);
    }
  }

  void setSpellCheck(boolean enabled) {
    if (editorView != null) {
      editorView.setCursorVisible(enabled);
    }
  }

  /**
   * The level is the one TtsPreferences.getRateFactors reads: level 3 adds 2 and multiplies by 1.3.
   */
  void setLineSpacing(int spacing) {
    // Dividing by 10f keeps the second value fractional, so a spacing of 3 gives 1.3 rather than
    // 1. A spacing of 0 gives {-1, 1.0}.
    if (editorView != null) {
      editorView.applyLineSpacing(new float[]{spacing - 1, 1f + spacing / 10f});
    }
  }

  void onUndo() {
    if (editorView != null) {
      editorView.applyTextStyle();
    }
  }

  void applySpanRange(ForegroundColorSpan span, int start, int end) {
    if (editorView != null) {
      editorView.setSpanRange(span, start, end);
    }
  }

  void applySpanArray(ForegroundColorSpan span, int[] range) {
    if (editorView != null) {
      editorView.applySpanToRange(span, range);
    }
  }

  void replaceSpanRange(ForegroundColorSpan span, int start, int end) {
    if (editorView != null) {
      editorView.applySpanAndFocus(span, start, end);
    }
  }

  void setNoteText(String text) {
    if (editorView != null) {
      editorView.setTextSafely(text);
    }
  }

  void setTitleText(String text) {
    if (editorView != null) {
      editorView.setTextSpannable(text);
    }
  }

  /**
   * Enables the open-keyboard flag and turns long click off, then sets each button from its model
   * flag. The pairings do not follow the names: for example, bold comes from isHighlightedText and
   * center comes from isItalic. Once the listener is null, the model is not read.
   */
  void refreshAllState() {
    applyFlags(false, true);
    if (listener == null) return;
    listener.setBoldEnabled(noteModel.isHighlightedText());
    listener.setItalicEnabled(noteModel.isDarkTheme());
    listener.setUnderlineEnabled(noteModel.isSelectable());
    listener.setHighlightEnabled(noteModel.isAntiAlias());
    listener.setListEnabled(noteModel.isDropShadow());
    listener.setIndentEnabled(noteModel.isLargeLayout());
    listener.setStrikeEnabled(noteModel.isUnderline());
    listener.setQuoteEnabled(noteModel.isWrapEnabled());
    listener.setAlignEnabled(noteModel.isFlip());
    listener.setCenterEnabled(noteModel.isItalic());
  }

  /**
   * Pushes the same ten model-to-button pairings as refreshAllState, but lets the caller choose
   * both editor flags.
   */
  void refreshStateWithFlags(boolean longClick, boolean openKeyboard) {
    applyFlags(longClick, openKeyboard);
    if (listener == null) return;
    listener.setBoldEnabled(noteModel.isHighlightedText());
    listener.setItalicEnabled(noteModel.isDarkTheme());
    listener.setUnderlineEnabled(noteModel.isSelectable());
    listener.setHighlightEnabled(noteModel.isAntiAlias());
    listener.setListEnabled(noteModel.isDropShadow());
    listener.setIndentEnabled(noteModel.isLargeLayout());
    listener.setStrikeEnabled(noteModel.isUnderline());
    listener.setQuoteEnabled(noteModel.isWrapEnabled());
    listener.setAlignEnabled(noteModel.isFlip());
    listener.setCenterEnabled(noteModel.isItalic());
  }

  /**
   * Disables all ten buttons without reading the model and always turns open-keyboard off.
   */
  void refreshStateCleared(boolean longClick) {
    applyFlags(longClick, false);
    if (listener == null) return;
    listener.setBoldEnabled(false);
    listener.setItalicEnabled(false);
    listener.setUnderlineEnabled(false);
    listener.setHighlightEnabled(false);
    listener.setListEnabled(false);
    listener.setIndentEnabled(false);
    listener.setStrikeEnabled(false);
    listener.setQuoteEnabled(false);
    listener.setAlignEnabled(false);
    listener.setCenterEnabled(false);
  }

  void onTextChanged(String text) {
    if (editorView != null) {
      editorView.appendText(text);
    }
  }

  void onClear() {
    if (editorView != null) {
      editorView.clearEditFocus();
    }
  }

  /**
   * The argument is the text that gets copied. The clip label and the error message come from
   * settings and stay empty if settings is null. A released activity reports copyFailed. Any
   * exception while writing the clip shows errorMsg and skips the success message.
   */
  void copyToClipboard(String label) {
    String clipLabel = "";
    String errorMsg = "";
    if (settings != null) {
      clipLabel = settings.getCopiedText();
      errorMsg = settings.getVersionLabel();
    }
    if (activity == null) {
      if (listener != null) {
        listener.showMessage(ResourceIds.copyFailed);
      }
      return;
    }
    try {
      ClipboardManager clipboard = (ClipboardManager)
          activity.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(clipLabel, label);
      if (clip != null && clipboard != null) {
        clipboard.setPrimaryClip(clip);
      }
    } catch (Exception copyErr) {
      logError("ko " + copyErr);
      if (listener != null) {
        listener.showError(errorMsg);
      }
      return;
    }
    // The textCopied message appears only up to API 32. Android 13 and later show their own
    // confirmation when text is copied.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && listener != null) {
      listener.showMessage(ResourceIds.textCopied);
    }
  }

  /**
   * The listener is cleared first so that the helper's own release cannot trigger callbacks into
   * the UI. The helper is released before its reference is dropped.
   */
  void release() {
    listener = null;
    if (editorView != null) editorView.release();
    editorView = null;
    settings = null;
    noteModel = null;
    activity = null;
  }

  Editable getEditable() {
    return editorView == null ? null : editorView.getEditable();
  }

  /**
   * Without an editor, both cursor getters return 0, the same value as a cursor at the start of
   * the text.
   */
  int getCursorStart() {
    return editorView == null ? 0 : editorView.getSelectionStart();
  }

  int getCursorEnd() {
    return editorView == null ? 0 : editorView.getSelectionEnd();
  }

  String getNoteText() {
    return editorView == null ? "" : editorView.getTextString();
  }

  void setSearchText(String text) {
    if (editorView != null) {
      editorView.insertText(text);
    }
  }

  /**
   * Empty text shows emptyText. When caching is enabled, the method only signals onFinished and
   * does not call saveNote, so the text stays in the editor and is not stored in the model.
   */
  void onSave() {
    if (editorView == null || noteModel == null) return;
    String text = editorView.getTextString();
    if (text != null && text.length() > 0) {
      if (noteModel.isCacheEnabled()) {
        if (listener != null) listener.onFinished();
      } else {
        saveNote();
      }
    } else if (listener != null) {
      listener.showMessage(ResourceIds.emptyText);
    }
  }

  /**
   * If reading the clip as a String throws, the read is repeated through the SpannableString path.
   * If that also fails, clip stays null and handlePaste reports an empty clipboard. The log
   * records the first exception, not the second.
   */
  void onPasteAction() {
    if (editorView == null || noteModel == null) return;
    String clip = null;
    // Si falla la lectura como texto, se reintenta a través de SpannableString
    try {
      clip = getClipString();
    } catch (Exception ex) {
      try {
        clip = getClipSpannable();
      } catch (Exception ex2) {
        logError("ko " + ex);
        clip = null;
      }
    }
    handlePaste(clip);
  }

  /**
   * This method and the other clear methods below each turn off one model flag and disable one
   * button. The button is the one that refreshAllState fills from the related getter; for example,
   * italic is filled from isDarkTheme.
   */
  void clearBold() {
    if (noteModel != null) {
      noteModel.setDarkMode(false);
    }
    if (listener != null) {
      listener.setItalicEnabled(false);
    }
  }

  void clearItalic() {
    if (noteModel != null) {
      noteModel.setLargeLayout(false);
    }
    if (listener != null) {
      listener.setIndentEnabled(false);
    }
  }

  /**
   * Turns off the model's double-tap flag and disables the bold button, which refreshAllState
   * fills from isHighlightedText.
   */
  void clearUnderline() {
    if (noteModel != null) {
      noteModel.setDoubleTap(false);
    }
    if (listener != null) {
      listener.setBoldEnabled(false);
    }
  }

  void clearStrike() {
    if (noteModel != null) {
      noteModel.setUnderline(false);
    }
    if (listener != null) {
      listener.setStrikeEnabled(false);
    }
  }

  void clearList() {
    if (noteModel != null) {
      noteModel.setSelectable(false);
    }
    if (listener != null) {
      listener.setUnderlineEnabled(false);
    }
  }

  void clearQuote() {
    if (noteModel != null) {
      noteModel.setDropShadow(false);
    }
    if (listener != null) {
      listener.setListEnabled(false);
    }
  }

  /**
   * Turns off the model's invert flag and disables the highlight button, which refreshAllState
   * fills from isAntiAlias.
   */
  void clearAlignment() {
    if (noteModel != null) {
      noteModel.setInvert(false);
    }
    if (listener != null) {
      listener.setHighlightEnabled(false);
    }
  }

  void clearHighlight() {
    if (noteModel != null) {
      noteModel.setShadow(false);
    }
    if (listener != null) {
      listener.setCenterEnabled(false);
    }
  }

  void clearCenter() {
    if (noteModel != null) {
      noteModel.setWrapEnabled(false);
    }
    if (listener != null) {
      listener.setQuoteEnabled(false);
    }
  }

  /**
   * Turns off the model's flip flag and disables the align button, which refreshAllState also
   * fills from isFlip.
   */
  void clearIndent() {
    if (noteModel != null) {
      noteModel.setFlip(false);
    }
    if (listener != null) {
      listener.setAlignEnabled(false);
    }
  }
}
