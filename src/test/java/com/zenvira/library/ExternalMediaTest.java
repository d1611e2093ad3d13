/*
 * Exercises the external-media setting that the engine opens with a custom command. Its dialog
 * offers Select, Reset and Cancel, and Select starts a folder-tree picker whose result is fed back
 * through the activity. A small in-test content provider serves a real temporary folder as the
 * documents behind a picked tree URI, so the app can list that folder's files. The stored location
 * is read back from the app's preferences. The soundmixer part's sound list shows which files were
 * taken: a folder holding a.mp3 and b.txt yields only a.mp3.
 */
package com.zenvira.library;

import static android.content.DialogInterface.*;
import static android.provider.DocumentsContract.Document.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.zenvira.game.Game;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExternalMediaTest {
    /** The picker app's provider of folders (id = path); plain: the host calls the pre-O query DocumentsProvider refuses. */
    public static class Docs extends ContentProvider {
        /**
         * The document id is used as a file path. A URI ending in /children lists that folder's
         * entries. Any other query returns the file itself as one row when it exists and no rows
         * when it does not. Folders get the directory MIME type and every other file gets
         * "audio/x".
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            File f = new File(DocumentsContract.getDocumentId(uri));
            MatrixCursor c = new MatrixCursor(p);
            for (File x : uri.getPath().endsWith("/children") ? f.listFiles() : f.exists() ? new File[]{f} : new File[0]) {
                c.newRow().add(COLUMN_DOCUMENT_ID, x.getPath()).add(COLUMN_DISPLAY_NAME, x.getName())
                        .add(COLUMN_MIME_TYPE, x.isDirectory() ? MIME_TYPE_DIR : "audio/x");
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Registers the provider under the authority "docs" on every call, then builds a tree URI
     * whose document id is the given path.
     */
    static Uri tree(String path) {
        Robolectric.setupContentProvider(Docs.class, "docs");
        return DocumentsContract.buildTreeDocumentUri("docs", path);
    }

    /**
     * Sends the command as the engine would and runs the posted main-looper work so any dialog is
     * built. It returns the latest alert dialog, which can be an earlier one if this command
     * showed none.
     */
    static AlertDialog dialog(String command) {
        CoreActivity.onCustomCommand(command);
        Engine.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the button's label so a test can check which button it pressed, for example "Select"
     * for the positive one. It idles after the click so the click's work runs.
     */
    static String click(AlertDialog dialog, int button) {
        String text = dialog.getButton(button).getText().toString();
        dialog.getButton(button).performClick();
        Engine.idle();
        return text;
    }

    /**
     * Null means no location has been stored.
     */
    static String location(Game game) {
        return preferences.Preferences.getInstance(game).getString("external_media_location", null);
    }

    /** Select, then the picker's result with this folder comes back through the activity. */
    static IntentForResult pick(Game game, Uri uri) {
        // The shadow hands back the intent the app started for a result, and receiveResult answers
        // it with RESULT_OK and the folder as data, as the picker app would.
        assertEquals("Select", click(dialog("setting-external-media"), BUTTON_POSITIVE));
        IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Engine.idle();
        return picker;
    }

    @Test
    public void selectKeepsAReadableFolderAndResetClearsIt() throws Exception {
        File dir = Files.createTempDirectory("my sounds").toFile();
        new File(dir, "a.mp3").createNewFile();
        new File(dir, "b.txt").createNewFile();
        Game game = Engine.start("").get();
        AlertDialog shown = dialog("setting-external-media");
        assertEquals("External Media", shadowOf(shown).getTitle().toString());
        // Nothing is stored yet, so the message ends with None.
        assertTrue(shadowOf(shown).getMessage().toString().endsWith("Current location: None"));
        assertEquals("Cancel", click(shown, BUTTON_NEUTRAL));

        IntentForResult picker = pick(game, tree(dir.getPath()));
        // The picker is started with the open-document-tree action and request code 10004.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE + " 10004", picker.intent.getAction() + " " + picker.requestCode);
        assertEquals("External media location changed.", ShadowToast.getTextOfLatestToast());
        assertEquals(tree(dir.getPath()).toString(), location(game));

        // A new start reads the stored location: of a.mp3 and b.txt in the folder, only a.mp3 is
        // listed.
        game = Engine.start("").get();
        CoreActivity.initApp("soundmixer");
        assertEquals("a.mp3", CoreActivity.getSounds());
        shown = dialog("setting-external-media");
        assertTrue(shadowOf(shown).getMessage().toString().endsWith("content://docs/tree/" + dir.getPath()));
        // Reset on the negative button clears the stored location, and the sound list becomes
        // empty.
        assertEquals("Reset", click(shown, BUTTON_NEGATIVE));
        assertNull(location(game));
        assertEquals("", CoreActivity.getSounds());
    }

    @Test
    public void refusedPicksKeepTheOldLocationAndOtherCommandsDoNothing() throws Exception {
        String dir = Files.createTempDirectory("kept").toString(), kept = tree(dir).toString();
        Game game = Engine.start("").get();
        pick(game, Uri.parse(kept));
        // Both a null result and a tree whose folder does not exist bring up the error dialog and
        // keep the first location.
        for (Uri bad : new Uri[]{null, tree(dir + "/gone")}) {
            pick(game, bad);
            AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The chosen folder cannot be used. Please choose another one.", shadowOf(error).getMessage().toString());
            assertEquals(kept, location(game));
            error.dismiss();
        }
        // Clearing the recorded dialogs first lets the null result show that an unknown command
        // opens no dialog.
        ShadowAlertDialog.reset();
        assertNull(dialog("setting-other"));
    }
}
