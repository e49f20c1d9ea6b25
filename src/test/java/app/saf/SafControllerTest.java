/*
 * Exercises SafController's pick, write and delete flow against a real content provider registered
 * under a test authority and backed by one temporary file. editFile starts an open-document
 * picker. The test reads that request from the shadow activity and answers through
 * onActivityResult with the document Uri, after which the controller writes the text and reports
 * to the Recorder. reportUri and deleteFile then act on the remembered Uri, and the recorded
 * message resource ids show which outcome the controller chose.
 */
package app.saf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.resources.ResourceIds;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafControllerTest {

    private static final String AUTHORITY = "test.documents";
    /**
     * Static because Robolectric creates the provider itself, so the provider reaches the file of
     * the current test through this field; setUp replaces it before every test.
     */
    static File documentFile;

    /** A document provider holding one file, the way a SAF picker's provider answers. */
    public static class OneDocumentProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No cursor once the file is gone; otherwise one row with the document display name
            // and size columns taken from the file.
            if (!documentFile.exists()) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            cursor.addRow(new Object[]{documentFile.getName(), documentFile.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the backing file in whatever mode the caller asks for, so a write mode lets
            // the controller write into it.
            return ParcelFileDescriptor.open(documentFile, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract delete requests arrive as a provider call with this method name.
            // An empty bundle means success; when the file cannot be deleted the call throws, so
            // the delete fails on the caller's side.
            if ("android:deleteDocument".equals(method) && documentFile.delete()) return new Bundle();
            throw new IllegalStateException("cannot " + method);
        }

        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Keeps write reports as "success name" strings, message resource ids and the Uris offered for
     * delete confirmation, each in call order; other callbacks are ignored.
     */
    private static class Recorder implements SafController.SafControllerCallback {
        final List<String> written = new ArrayList<>();
        final List<Integer> messages = new ArrayList<>();
        final List<Uri> confirmDelete = new ArrayList<>();
        @Override public void onWriteResult(boolean success, String displayName) { written.add(success + " " + displayName); }
        @Override public void onIntentReceived(Intent data) { }
        @Override public void onConfirmDelete(Uri uri) { confirmDelete.add(uri); }
        @Override public void onStatus(String text) { }
        @Override public void onMessage(int resId) { messages.add(resId); }
        @Override public void onError(String errorInfo) { }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private Recorder recorder;
    private SafController controller;
    /**
     * Any document Uri under the test authority reaches OneDocumentProvider, which never looks at
     * the document id.
     */
    private final Uri document = DocumentsContract.buildDocumentUri(AUTHORITY, "doc1");

    @Before
    public void setUp() throws Exception {
        documentFile = folder.newFile("picked.txt");
        // Registered before the controller exists so every resolver call in the test reaches it.
        Robolectric.setupContentProvider(OneDocumentProvider.class, AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new Recorder();
        controller = new SafController(activity, recorder);
    }

    @Test
    public void textIsWrittenIntoThePickedDocumentWhichIsThenDeleted() throws Exception {
        controller.editFile("hello SAF");
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        controller.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(document));

        // The name in the write report is the provider's display-name column, the temporary file's
        // name.
        assertEquals("[true picked.txt]", recorder.written.toString());
        assertEquals("hello SAF", new String(Files.readAllBytes(documentFile.toPath()), StandardCharsets.UTF_8));

        controller.reportUri();
        assertEquals(document, recorder.confirmDelete.get(0));
        controller.deleteFile(document);

        assertFalse(documentFile.exists());
        assertEquals(ResourceIds.fileDeleted, (int) recorder.messages.get(0));
        // the deleted document is forgotten
        controller.reportUri();
        assertEquals(ResourceIds.noFileSelected, (int) recorder.messages.get(1));
    }

    @Test
    public void aDocumentThatCannotBeDeletedIsReported() throws Exception {
        // With the file already gone the provider can neither describe nor delete the document,
        // and the controller is expected to report fileNotDeleted.
        assertTrue(documentFile.delete());

        controller.deleteFile(document);

        assertEquals(ResourceIds.fileNotDeleted, (int) recorder.messages.get(0));
    }

    @Test
    public void aCancelledPickerWritesNothing() throws Exception {
        controller.editFile("hello SAF");
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();

        // A cancelled picker returns no Intent, so the controller must accept null data and leave
        // the file at zero length.
        controller.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);

        assertTrue(recorder.written.isEmpty());
        assertEquals(0, documentFile.length());
    }
}
