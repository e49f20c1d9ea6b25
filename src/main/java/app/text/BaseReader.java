/*
 * Shared base for the HTML and URL readers. createBookFromDoc takes a parsed jsoup document, pulls
 * the visible text of its body, optionally flattens its line breaks, and passes the result to the
 * subclass's handleText. A missing body or empty text is reported through notifyError instead.
 */
package app.text;

import app.model.TaskData;
import app.reader.TextLoaderBase;
import app.task.TaskHandle;
import app.ui.CommonUtils;
import app.ui.FileNameUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

abstract class BaseReader extends TextLoaderBase implements TaskHandle {
    BaseReader(TaskData aTaskData, Listener aListener) {
        super(aTaskData, aListener);
    }

    abstract void handleText(String aText);

    void createBookFromDoc(Document aDoc) {
        CommonUtils.logInfo(tag, "createBookFromDoc");
        Element element = getDocumentBody(aDoc);
        String text = "";
        if (element != null) {
            text = element.text();
        }

        // Empty text ends here with an error and handleText is not called; shouldStop(0) returning
        // true also skips handleText, without any error.
        if (FileNameUtils.isEmpty(text)) {
            notifyError("empty text");
        } else if (!shouldStop(0)) {
            if (trimLines) {
                try {
                    text = text.replaceAll("\\r\\n|\\r|\\n", " ");
                } catch (Exception e) {
                    CommonUtils.logDebug(tag,"ko " + e);
                }
            }
            handleText(text);
        }
    }

    Element getDocumentBody(Document aDoc) {
        Element element = null;
        if (aDoc != null) {
            element = aDoc.body();
        } else {
            notifyError("doc null");
        }
        return element;
    }

    /**
     * Errors go to the listener with code 0; with no listener the message is dropped.
     */
    void notifyError(String anErrorMessage) {
        if (listener != null) {
            listener.onError(0, anErrorMessage);
        }
    }
}
