/*
 * Shares or saves a finished picture from an image file path, tying each action to one Activity.
 * For an image share, the file is decoded and written again as a PNG inside app storage. It is
 * handed out through a FileProvider URI in a send intent, which can be aimed at one app's package.
 * For a gallery save, the file is copied into public DCIM storage and reported to MediaStore and
 * the media scanner. One lazily built progress dialog covers both paths. A failed share closes it
 * right away; after a successful share it stays open until OnResume is called.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareHelper
{
    private Activity activityInstance = null;

    /**
     * Built on first use by ShowProgressDialog and reused after that; package-private and shared
     * by the share and save paths.
     */
    ProgressDialog progresDialog;

    public ShareHelper (Activity activity)
    {
        activityInstance = activity;
    }

    public enum OfferType {
        DEFAULT_IMAGE_FACEBOOK_SHARE,
        DEFAULT_IMAGE_TWITTER_SHARE,
        DEFAULT_IMAGE_INSTAGRAM_SHARE,
        DEFAULT_IMAGE_DEFAULT_SHARE,
    }

    /**
     * On success the progress dialog is left showing while the other app handles the intent;
     * OnResume closes it when the user returns.
     */
    public void ShareDeafultImage (final OfferType shareType, final String imagePath){

        ShowProgressDialog();

        try {

            // decodeFile returns null for an unreadable path, which makes compress throw; the
            // catch below then closes the dialog.
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, null);

            final File directory = activityInstance.getApplicationContext().getFilesDir();
            final File pixelArtDirectory = new File(directory.getAbsolutePath() + "/PixelArt");
            pixelArtDirectory.mkdirs();
            // The file name never changes, so each share overwrites the previous image.png.
            final File f = new File(pixelArtDirectory, "image.png");
            try (FileOutputStream fos = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, activityInstance.getResources().getString(R.string.app_name));
            // Lets the receiving app read the content URI without access to this app's private
            // files directory.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, getUriForShare(f.getAbsolutePath()));

            // DEFAULT_IMAGE_DEFAULT_SHARE sets no package, so the system resolves the intent
            // across all matching apps; the other three pin it to one app.
            if(shareType == OfferType.DEFAULT_IMAGE_FACEBOOK_SHARE){
                share.setPackage("com.facebook.katana");
            }
            else if(shareType == OfferType.DEFAULT_IMAGE_TWITTER_SHARE){
                share.setPackage("com.twitter.android");
            }
            else if(shareType == OfferType.DEFAULT_IMAGE_INSTAGRAM_SHARE){
                share.setPackage("com.instagram.android");
            }

            activityInstance.startActivity(share);

        } catch (Exception e) {
            // Also reached when the pinned app is missing, since startActivity throws
            // ActivityNotFoundException for an intent nobody handles.
            DismissProgresDialog();
        }
    }

    /**
     * FileProvider throws IllegalArgumentException when the path lies outside the provider's
     * configured paths; the caller's catch handles that.
     */
    private Uri getUriForShare(String path) {
        File fileWithinMyDir = new File(path);
        return FileProvider.getUriForFile(activityInstance, "com.pixelart.testpixel.fileprovider", fileWithinMyDir);
    }

    /**
     * Text share with no package set and no progress dialog; any failure, such as no app accepting
     * text/plain, is dropped silently.
     */
    public void ShareDeafult (final String info_text) {

        try {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, activityInstance.getResources().getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, info_text);
            activityInstance.startActivity(share);

        }catch (Exception e){

        }
    }

    private void DismissProgresDialog(){

        if(progresDialog != null){
            progresDialog.dismiss();
        }
    }

    /**
     * The dialog can't be dismissed by touch or back, so only DismissProgresDialog closes it.
     */
    private void ShowProgressDialog(){

        if (progresDialog == null) {
            progresDialog = new ProgressDialog(activityInstance);
            progresDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progresDialog.setMessage(activityInstance.getString(R.string.please_wait));
            progresDialog.setIndeterminate(true);
            progresDialog.setCanceledOnTouchOutside(false);
            progresDialog.setCancelable(false);
        }
        progresDialog.show();
    }

    /**
     * Runs synchronously and closes the progress dialog before returning, whether the copy
     * succeeds or fails.
     */
    public void SaveImageToGallery(final String imagePath){

        ShowProgressDialog();

        File sourceFile = new File(imagePath);
        // The name has millisecond resolution, so saves in a row each keep their own copy.
        String dest = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(new Date()) + ".png";

        // Uses the public DCIM folder, so the copy is visible outside the app.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File newDir = new File(pictures, "Free_Color_By_Number");

        if(!newDir.exists())
        {
            newDir.mkdirs();
        }

        File destFile = new File(newDir.getAbsolutePath() + File.separator + dest);

        try {

            copy(sourceFile, destFile);
            String filePath = destFile.getAbsolutePath();

            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.TITLE, "Free_Color_By_Number");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Free_Color_By_Number");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "Free_Color_By_Number");
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Free_Color_By_Number");
            // Stores the absolute file path in the DATA column so the new MediaStore row points at
            // the copied file.
            values.put(MediaStore.Images.Media.DATA, filePath);
            activityInstance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


            // The broadcast asks the media scanner to index the file, in addition to the direct
            // insert above.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            // Scan the copied file itself so it shows up in the gallery
            mediaScanIntent.setData(Uri.fromFile(destFile));

            activityInstance.sendBroadcast(mediaScanIntent);

            ToastMessage(activityInstance.getString(R.string.photo_saved));

        }catch (Exception e){

            // Errors from the copy, the insert or the broadcast land here, so the success toast is
            // skipped.
            Log.i("save_doploma", "Problem saving photo " + e.toString());
        }

        // Sits outside the try so the dialog closes on both the success and the failure path.
        DismissProgresDialog();
    }

    private void ToastMessage(String message) {
        Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the whole source through FileChannel.transferTo, creating or truncating dst. Both
     * streams are closed even when the transfer throws.
     */
    public void copy(File src, File dst) throws IOException {

        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Closes a progress dialog left open by a successful image share once the activity is back in
     * front.
     */
    public void OnResume(){

        DismissProgresDialog();
    }

}
