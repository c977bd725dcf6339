/*
 * Tests ShareHelper against AppTest's launcher, each starting from a fresh 3 by 2 PNG in the cache
 * folder. Image shares are checked for the SEND intent per OfferType, the read grant, the content
 * URI of the one shared copy under files/PixelArt, and the dialog left open until OnResume or a
 * failed start. Text shares and gallery saves are checked too: a save copies into DCIM, inserts a
 * media-store row, broadcasts a scan and shows a toast.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class ShareHelperTest extends AppTest {

    private ShareHelper shareHelper;
    private File picture;

    @Before
    public void writePicture() throws Exception {
        // FileProvider caches the folders of the first test that asked.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((HashMap<?, ?>) cache.get(null)).clear();

        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        // Pixel (x, y) is opaque, with red x*80, green y*200 and blue 40; for example, (2, 1) is
        // 0xFFA0C828.
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 2; y++)
                image.setRGB(x, y, 0xFF000000 | (x * 80) << 16 | (y * 200) << 8 | 40);
        picture = new File(activity.getCacheDir(), "finished.png");
        ImageIO.write(image, "png", picture);
        shareHelper = new ShareHelper(activity);
    }

    /**
     * Assumes ShareHelper's dialog is the latest one Robolectric saw created.
     */
    private boolean dialogShowing() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void shareImageSendsThePngToEachTarget() throws Exception {
        // Indexed by OfferType ordinal, so the array must follow the enum's declaration order and
        // length; the last type is sent with no package.
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", null};
        for (ShareHelper.OfferType type : ShareHelper.OfferType.values()) {
            shareHelper.ShareDeafultImage(type, picture.getPath());
            // Pops the oldest unread started intent, so each pass reads only the share it just
            // made.
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("image/*", sent.getType());
            assertEquals(packages[type.ordinal()], sent.getPackage());
            assertEquals(activity.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            // Every type shares the same URI, whatever the source file's name.
            assertEquals("content://com.pixelart.testpixel.fileprovider/pixel_art/image.png", stream.toString());
            assertTrue(dialogShowing());
        }
        // Decoded pixels are compared, not bytes, so a re-encoded copy still passes.
        BufferedImage expected = ImageIO.read(picture);
        BufferedImage shared = ImageIO.read(new File(activity.getFilesDir(), "PixelArt/image.png"));
        assertEquals(expected.getWidth(), shared.getWidth());
        assertEquals(expected.getHeight(), shared.getHeight());
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 2; y++)
                assertEquals(expected.getRGB(x, y), shared.getRGB(x, y));

        // The chosen app is not installed: nothing is sent and the dialog closes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, starting an intent that no installed app resolves throws, and
        // ShareHelper has to catch that for the checks below to run.
        shareHelper.ShareDeafultImage(ShareHelper.OfferType.DEFAULT_IMAGE_FACEBOOK_SHARE, picture.getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialogShowing());
    }

    @Test
    public void onResumeClosesTheDialogLeftByAShare() {
        shareHelper.ShareDeafultImage(ShareHelper.OfferType.DEFAULT_IMAGE_DEFAULT_SHARE, picture.getPath());
        assertTrue(dialogShowing());
        // The dialog outlives the sent intent; this call is what closes it here.
        shareHelper.OnResume();
        assertFalse(dialogShowing());
    }

    @Test
    public void shareTextSendsTheTextWithTheAppName() {
        shareHelper.ShareDeafult("I coloured this");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("I coloured this", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void saveToGalleryCopiesEachPictureAndRegistersIt() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Free_Color_By_Number");
        shareHelper.SaveImageToGallery(picture.getPath());
        // Saving the same source twice must give two files, so copies are not named by the source
        // name alone.
        shareHelper.SaveImageToGallery(picture.getPath());
        File[] saved = folder.listFiles();
        assertEquals(2, saved.length);
        for (File copy : saved)
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));

        // Insert 1 is the second save's row; its DATA column holds the copy's absolute path.
        File last = new File(shadowOf(activity.getContentResolver()).getInsertStatements().get(1)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertTrue(last.exists() && last.getParentFile().equals(folder));
        // Broadcast 1 likewise belongs to the second save and must name the same file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(last), scan.getData());
        assertEquals(activity.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());

        // A missing picture: no copy, no toast, and the dialog closes all the same.
        shareHelper.SaveImageToGallery(new File(activity.getCacheDir(), "missing.png").getPath());
        assertEquals(2, folder.listFiles().length);
        // Counts every toast in this test: one per successful save makes 2.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(dialogShowing());
    }
}
