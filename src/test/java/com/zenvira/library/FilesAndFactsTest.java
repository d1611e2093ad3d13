/*
 * Checks CoreActivity's static helpers for files, device facts, logging and permissions against
 * Robolectric's shadows of the platform. Most tests start the game activity through Engine with a
 * set of defines. deviceAndAppFacts instead resets the static state by hand and builds the
 * activity with a launch intent that carries a custom URL. The log test turns logging on with the
 * "log" define. The permission test drives PermissionUtils both with and without a rationale
 * dialog.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenvira.game.Game;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilesAndFactsTest {
    @Test
    public void filesAreFoundCopiedAndPathsEndWithSeparator() throws Exception {
        Game game = Engine.start("").get();
        File src = new File(game.getFilesDir(), "photo.png");
        Files.write(src.toPath(), new byte[] {1, 2, 3});
        assertTrue(CoreActivity.fileExists(src.getPath()));
        assertFalse(CoreActivity.fileExists(src.getPath() + ".none"));

        String to = game.getCacheDir() + "/copy.png";
        // performCopy returns the destination on success. When the copy fails, here into a folder
        // that does not exist, it returns the source path.
        assertEquals(to, CoreActivity.performCopy(src.getPath(), to));
        assertEquals(3, new File(to).length());
        assertEquals("failed copy gives the source", src.getPath(), CoreActivity.performCopy(src.getPath(), "/none/x.png"));

        // Without WRITE_EXTERNAL_STORAGE, copyFileToPublic returns the source path unchanged. Once
        // the permission is granted, it copies the file into the app's folder under Android/data.
        assertEquals("no permission", src.getPath(), CoreActivity.copyFileToPublic(src.getPath()));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String copied = CoreActivity.copyFileToPublic(src.getPath());
        assertTrue(copied, copied.endsWith("/Android/data/com.zenvira.game/photo.png"));
        assertEquals(3, new File(copied).length());

        // Every path getter ends in a separator, so a file name can be appended directly. The
        // Pictures folder exists after the call.
        String pictures = CoreActivity.getPublicSavePath();
        assertTrue(pictures, pictures.endsWith("/Pictures/") && new File(pictures).isDirectory());
        assertEquals(game.getCacheDir() + File.separator, CoreActivity.getCachePath());
        assertEquals(game.getFilesDir() + File.separator, CoreActivity.getWritePath());
    }

    @Test
    public void deviceAndAppFacts() {
        // The state is reset directly because this test builds the activity itself, with a VIEW
        // intent as its launch intent.
        Engine.freshProcess();
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/3"));
        Game game = Robolectric.buildActivity(Game.class, launch).setup().get();
        assertEquals(Build.VERSION.RELEASE, CoreActivity.getDeviceVersion());
        assertEquals(Build.MODEL, CoreActivity.getDeviceModel());
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, CoreActivity.getWidthInPixels());
        assertEquals(game.getResources().getDisplayMetrics().heightPixels, CoreActivity.getHeightInPixels());
        assertEquals(game.getResources().getDisplayMetrics().density, CoreActivity.getScale(), 0);
        assertFalse("phone-sized default screen", CoreActivity.isTablet());
        // The default qualifiers count as a phone. 600 x 960 px at 160 dpi is 3.75 x 6 inches, a
        // diagonal of about 7.08 inches, and that counts as a tablet.
        RuntimeEnvironment.setQualifiers("w600dp-h960dp-mdpi");
        assertTrue("600x960 px at 160 dpi is 7 inches", CoreActivity.isTablet());
        assertTrue(CoreActivity.isPhoneAvailable());
        // Phone availability follows the telephony phone type, and PHONE_TYPE_NONE turns it off.
        shadowOf(game.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(CoreActivity.isPhoneAvailable());

        String id = CoreActivity.getDeviceID();
        // The device ID is 32 lowercase hex digits and is the same on a second call.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, CoreActivity.getDeviceID());
        assertEquals("1.0", CoreActivity.getAppVersion());
        assertEquals("Game", CoreActivity.getAppName());
        assertEquals("game://level/3", CoreActivity.getCustomURLData());
        // The launch URL is handed out once; the next read gives the empty string.
        assertEquals("", CoreActivity.getCustomURLData());

        // The safe-area string is left, top, width, height: 10,20,300,400 gives right 310 and
        // bottom 420. A string with only three parts gives an empty rect.
        ShadowCoreActivity.safeArea = "10,20,300,400";
        assertEquals(new RectF(10, 20, 310, 420), CoreActivity.getSafeAreaRectF());
        ShadowCoreActivity.safeArea = "10,20,300";
        assertEquals(new RectF(), CoreActivity.getSafeAreaRectF());

        ShadowActivity activity = shadowOf(game);
        // openURL starts a VIEW intent with the URL as data. An empty URL starts nothing.
        CoreActivity.openURL("https://example.invalid/page");
        Intent view = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.invalid/page", view.getDataString());
        CoreActivity.openURL("");
        assertNull(activity.getNextStartedActivity());
        CoreActivity.openAppSettings();
        Intent settings = activity.getNextStartedActivity();
        // The settings intent points at the app's own package through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenvira.game", settings.getDataString());
    }

    @Test
    public void logLinesReachTheFileAndRotatePastOneMiB() throws Exception {
        Game game = Engine.start("log").get();
        CoreActivity.d("T", "debug line");
        CoreActivity.e("T", "error line");
        CoreActivity.w("T", "warn line");
        CoreActivity.i("T", "info line");
        CoreActivity.v("T", "verbose line");
        File log = new File(game.getFilesDir(), "log.txt");
        String text = new String(Files.readAllBytes(log.toPath()));
        // Each line starts with the level letter, then an asterisk for errors and warnings, then
        // two spaces, other text, the tag, a tab and the message.
        for (String line : new String[] {"D  .*T\tdebug line", "E\\*  .*T\terror line", "W\\*  .*T\twarn line",
                "I  .*T\tinfo line", "V  .*T\tverbose line"}) {
            assertTrue(line, text.matches("(?s).*\\n" + line + "\\n.*"));
        }

        // At exactly 1 MiB (1048576 bytes) the next write does not rotate the log. Past it, at
        // 1025 KiB (1049600 bytes), the next write moves the old contents at their full length to
        // log2.txt, and log.txt restarts holding only the new line.
        try (RandomAccessFile big = new RandomAccessFile(log, "rw")) {
            big.setLength(1024 * 1024);
            CoreActivity.d("T", "at 1 MiB");
            assertFalse("not rotated at 1 MiB", new File(game.getFilesDir(), "log2.txt").exists());
            big.setLength(1025 * 1024);
        }
        CoreActivity.d("T", "after rotation");
        assertEquals(1025 * 1024, new File(game.getFilesDir(), "log2.txt").length());
        assertTrue(new String(Files.readAllBytes(log.toPath())).matches("D  [^\\n]*after rotation\\n"));
    }

    @Test
    public void permissionsAskedDirectlyOrAfterTheRationale() {
        Game game = Engine.start("").get();
        ShadowActivity activity = shadowOf(game);
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        assertFalse(PermissionUtils.hasPermission(game, fine));
        // A null activity counts as not granted.
        assertFalse(PermissionUtils.hasPermission(null, fine));

        // When the permission is not granted, the call returns false and asks at once with the
        // given request code.
        assertFalse(PermissionUtils.requestPermission(game, fine, 1, 0, 0));
        assertEquals(1, activity.getLastRequestedPermission().requestCode);
        assertEquals(fine, activity.getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(fine, true);
        // A rationale is wanted but the title and message ids are zero, so the call still asks at
        // once and shows no dialog.
        assertFalse(PermissionUtils.requestPermission(game, fine, 2, 0, 0));
        assertEquals("no message: asked at once", 2, activity.getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With real string resources, a dialog comes first and nothing is asked until OK, so the
        // last request keeps code 2.
        assertFalse(PermissionUtils.requestPermission(game, fine, 3, StringResources.permissionTitle, StringResources.permissionMessage));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(StringResources.permissionTitle), shadowOf(dialog).getTitle().toString());
        assertEquals(game.getString(StringResources.permissionMessage), shadowOf(dialog).getMessage().toString());
        assertEquals(2, activity.getLastRequestedPermission().requestCode);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertEquals("asked after OK", 3, activity.getLastRequestedPermission().requestCode);

        shadowOf(game.getApplication()).grantPermissions(fine);
        assertTrue(PermissionUtils.hasPermission(game, fine));
        // Once the permission is granted, the call returns true and asks nothing.
        assertTrue(PermissionUtils.requestPermission(game, fine, 4, 0, 0));
        assertEquals("granted: not asked", 3, activity.getLastRequestedPermission().requestCode);
    }
}
