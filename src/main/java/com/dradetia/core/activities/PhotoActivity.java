/*
 * Prepares a single photo for posting to Facebook with a caption and optional rotation. onCreate
 * takes the photo from a content URI extra (resolved to a file path through the MediaStore DATA
 * column), from a path extra or from a drawable name, in that order. With none of these, it shows
 * a dialog whose choice reaches onSelectedIndex, which launches the camera or the gallery.
 * onActivityResult records the chosen file in photoPath and imageFile and previews it.
 * postToFacebook re-reads that file through readPhotoBytes, applying rotationDegrees, and
 * FacebookPostListener hands the response to UI-thread runnables.
 */
package com.dradetia.core.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fb.ErrorLoggingCallback;
import com.dradetia.core.fb.FacebookAuthorizer;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.fragments.dialogs.PhotoDialogFragment;
import com.dradetia.core.fragments.dialogs.SocialConnectDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.facebook.sdk.FacebookException;
import com.dradetia.facebook.sdk.FacebookRequest;
import com.dradetia.facebook.sdk.FacebookResponseParser;
import com.dradetia.facebook.sdk.FacebookSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends BaseFragmentActivity implements DialogCallback {

    ImageView photoView;

    EditText captionEdit;

    /**
     * Absolute file path that readPhotoBytes decodes from; it stays null when only a drawable name
     * was given.
     */
    private String photoPath;

    /**
     * For a camera capture, this is the file the camera writes to; onActivityResult rebuilds it
     * from photoName.
     */
    File imageFile;

    /**
     * Shown in onSelectedIndex while the camera or gallery is open and dismissed at the next
     * onActivityResult.
     */
    ProgressDialog progressDialog;

    private Context context;

    /**
     * Timestamp string set in onSelectedIndex; onActivityResult needs the same value to find the
     * captured file.
     */
    private String photoName;

    private final int pickRequestCode = 0;

    private final int captureRequestCode = 1;

    /**
     * Connected after each capture, with scannerClient receiving its callbacks.
     */
    MediaScannerConnection scannerConnection;

    /**
     * readPhotoBytes rotates the uploaded bitmap by this angle when it is above zero.
     */
    int rotationDegrees = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        setScreenName("Post Photo");
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.photo);

        String titleText = "Photo";
        String captionMessage = null;
        String photo_resource = null;
        Uri photo_uri = null;
        String photo_path = null;

        // Found whether or not there are extras: menu command 106 starts this screen without any.
        captionEdit = (EditText) findViewById(AppResources.IdRes.photos_caption);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("com.dradetia.pagetitle") != null) {
                titleText = extras.getString("com.dradetia.pagetitle");
            }
            captionMessage = extras.getString("com.dradetia.message");
            captionEdit.setText(captionMessage);
            photo_uri = extras.getParcelable("com.dradetia.photo_uri");
            photo_path = extras.getString("com.dradetia.photo_path");
            photo_resource = extras.getString("com.dradetia.photo_resource");
        }

        Resources resources = this.getResources();

        View mPhotoLayout = findViewById(AppResources.IdRes.photo_layout_root);
        mPhotoLayout.setBackgroundDrawable(new BitmapDrawable(resources, String.format(
                getSkinPathPattern(), "back_detail.png")));
        setRootView(mPhotoLayout);
        getSupportActionBar().setBackgroundDrawable(
                new BitmapDrawable(resources, String.format(getSkinPathPattern(),
                        "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
            getSupportActionBar().setTitle(titleText);
            setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPreferences().getString("TitleColor", "FF40FF00")));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ((Button) findViewById(AppResources.IdRes.photos_fb_button))
                .setOnClickListener(facebookClickListener);
        ((ImageButton) findViewById(AppResources.IdRes.photos_rotate))
                .setOnClickListener(rotateClickListener);
        photoView = (ImageView) findViewById(AppResources.IdRes.photos_image);

        // If the URI query returns no row, no photo is shown and no source dialog opens.
        if (photo_uri != null) {
            Cursor cursor = getContentResolver().query(photo_uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor.moveToFirst()) {
                photoPath = cursor.getString(0);
                imageFile = new File(photoPath);
                showPhoto();
            }
            cursor.close();
        } else if (!StringUtils.isEmpty(photo_path)) {
            photoPath = photo_path;
            imageFile = new File(photoPath);
            showPhoto();
        } else if (!StringUtils.isEmpty(photo_resource)) {
            setPhotoResource(photo_resource);
        } else {
            // Lets take a photo
            PhotoDialogFragment photoDialog = PhotoDialogFragment.newInstance();
            photoDialog.setListener(this);
            photoDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Although declared after onCreate, it is a field initializer, so it is set before onCreate
     * runs.
     */
    private MediaScannerConnection.MediaScannerConnectionClient scannerClient = new PhotoScanListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes the loading dialog opened in onSelectedIndex, whatever the result.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A picked image is shown only when the provider returns a non-null DATA path. A cancelled
        // pick, a cancelled capture or an unknown request code closes the screen.
        if (requestCode == pickRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Uri photoUri = data.getData();
                if (photoUri != null) {
                    Cursor cursor = getContentResolver().query(photoUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        photoPath = cursor.getString(0);
                        imageFile = new File(photoPath);
                        showPhoto();
                    }
                    cursor.close();
                }
            } else {
                this.finish();
            }
        } else if (requestCode == captureRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote to the file named in onSelectedIndex, so the same event
                // directory and photoName rebuild that path here.
                String name = photoName;
                imageFile = new File(FileUtils.getEventDirectory(context, getEventName(), false),
                        name + ".jpg");
                photoPath = imageFile.getPath();
                scannerConnection = new MediaScannerConnection(context, scannerClient);
                scannerConnection.connect();
                showPhoto();
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    private void setPhotoResource(String path) {
        // Resolves the name to an identifier in this package; getIdentifier returns 0 when there
        // is no match.
        photoView.setImageResource(getResources().getIdentifier(path, "id",
                getPackageName()));
    }

    private void showPhoto() {
        if (imageFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 4 decodes a quarter of each side for the preview; for example, 3264×2448
            // becomes 816×612.
            options.inSampleSize = 4;
            Bitmap photo = BitmapFactory.decodeFile(photoPath, options);

            photoView.setImageBitmap(photo);
        }
    }

    /**
     * Returns true once the request is issued, not when it succeeds; the outcome arrives in
     * FacebookPostListener. An invalid session shows the connect dialog and returns false.
     * If readPhotoBytes returns null, no request is issued and false is returned.
     */
    public boolean postToFacebook(String message) {
        boolean result = false;
        // The session gets its key from the FacebookKey preference, and restoreSession is called
        // on it before isOpened is checked.
        FacebookSession facebookSession = new FacebookSession(getPreferences().getString("FacebookKey", ""));
        FacebookRequest facebook = new FacebookRequest(facebookSession);

        FacebookAuthorizer.restoreSession(facebookSession, this);

        if (facebookSession.isOpened()) {
            // The analytics event is logged only when an analytics key is configured.
            if (!StringUtils.isEmpty(this.getFlurryApiKey()))
                com.flurry.android.FlurryAgent.logEvent("Post Photo");
            Bundle params = new Bundle();
            params.putString("message", message);
            byte[] photoBytes = readPhotoBytes(photoPath);
            if (photoBytes == null) {
                return false;
            }
            params.putByteArray("picture", photoBytes);
            facebook.request("me/photos", params, "POST",
                    new FacebookPostListener(), null);
            result = true;
        } else {
            SocialConnectDialogFragment.newInstance(0)
                    .show(getSupportFragmentManager(), "dialog");
        }
        return result;
    }

    View.OnClickListener facebookClickListener = new PhotoUpdateClickListener(this);

    View.OnClickListener rotateClickListener = new RotateClickListener(this);

    /**
     * Returns a new bitmap turned 90 degrees clockwise; this method neither changes nor recycles
     * the input.
     */
    Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), matrix, true);
        return rotated;
    }

    /**
     * Turns the file into upload bytes: a bounds-only pass reads the size, a sampled decode loads
     * the pixels, rotationDegrees is applied, and the result is compressed at quality 100, as PNG
     * when the path contains "png" anywhere and as JPEG otherwise. Returns null on any failure.
     */
    private byte[] readPhotoBytes(String path) {
        boolean isPng = false;
        if (path.indexOf("png") != -1) {
            isPng = true;
        }
        String directory = path.substring(0, path.lastIndexOf("/"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so photo is
        // null after this call.
        options.inJustDecodeBounds = true;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        int maxDimension = 720;

        // scale by the dimension that is further from the target size
        Boolean scaleByHeight = Math.abs(options.outHeight - maxDimension) >= Math
                .abs(options.outWidth - maxDimension);

        // scale down the image if it's really big..
        if (options.outHeight * options.outWidth * 2 >= 1024 * 16) {
            // load a scaled down version into memory
            options.inSampleSize = (int) Math.pow(2, Math.floor((Math
                    .log(scaleByHeight ? options.outHeight / maxDimension
                            : options.outWidth / maxDimension) / Math.log(2))));
        }
        options.inJustDecodeBounds = false;
        try {
            // Gives the decoder a 16 KB scratch buffer.
            options.inTempStorage = new byte[512 * 32];

            photo = BitmapFactory.decodeFile(path, options);
            int width = photo.getWidth();
            int height = photo.getHeight();

            Matrix matrix = new Matrix();
            // With rotationDegrees at 0, the matrix stays identity and no rotation is applied.
            if (rotationDegrees > 0) {
                matrix.postRotate(rotationDegrees);
            }

            Bitmap rotated = Bitmap.createBitmap(photo, 0, 0, width, height, matrix,
                    true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (isPng) {
                rotated.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } else {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            // The rotated bitmap is recycled once compressed, because only its bytes are returned.
            rotated.recycle();

            return bos.toByteArray();

        } catch (OutOfMemoryError ooe) {
            MessageDialogFragment msgDialog = MessageDialogFragment.newInstanceFromIds(
                    AppResources.StringRes.social_out_of_memory_dialog_message,
                    AppResources.StringRes.social_out_of_memory_dialog_positive);
            msgDialog.setCancelable(false);
            msgDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles the post response: a parsed id goes to PhotoSuccessRunnable and a FacebookException
     * message goes to PhotoErrorRunnable, both run on the UI thread, while a JSON error is only
     * logged.
     */
    public class FacebookPostListener extends ErrorLoggingCallback {

        /** The screen that posted, for the success and error runnables. */
        final PhotoActivity activity = PhotoActivity.this;

        @Override
        public void onComplete(String response, Object state) {
            try {
                JSONObject json = FacebookResponseParser.parseJson(response);
                final String id = json.getString("id");

                runOnUiThread(new PhotoSuccessRunnable(this, id));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FacebookException e) {
                final String err = e.getMessage();

                runOnUiThread(new PhotoErrorRunnable(this, err));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases and drops the root view set in onCreate before super.onDestroy, then asks
        // SQLite to free memory.
        AppUtils.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
        SQLiteDatabase.releaseMemory();
    }

    /**
     * The empty callbacks in this class take no action; the photo dialog's choice arrives through
     * onSelectedIndex.
     */
    @Override
    public void onDialogPositiveSelected(View view) {
    }

    @Override
    public void onDialogNegativeSelected(View view) {
    }

    @Override
    public void onSelectedIndex(int i) {
        // The loading dialog stays up until onActivityResult, which dismisses it first.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true, true);
        // Start a new intent to handle photo
        photoName = String.valueOf(new Date().getTime());
        imageFile = new File(FileUtils.getEventDirectory(context, getEventName(), false), photoName
                + ".jpg");
        // Index 0 launches the camera, writing to imageFile through the output extra. Any other
        // index picks from external media.
        if (i == 0) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            // The result returns with captureRequestCode, and onActivityResult rebuilds imageFile
            // from photoName instead of reading the returned intent.
            startActivityForResult(camera, captureRequestCode);
        } else {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode);
            } catch (ActivityNotFoundException e) {
                // Intent not supported
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onToggle(boolean state) {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onRatingChanged(long type, long itemId, boolean value) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            break;
        default:
            result = false;
        }
        return result;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onEventSaved(long id, long time, long buttonId, String name,
            String message, String photoPath, boolean isOther) {
    }

    @Override
    public void onItemSelected(int id) {
    }

    public String getEventName() {
        // Event directory name from the EventName preference, defaulting to photos.
        // onSelectedIndex and onActivityResult both call this, so they resolve the same directory
        // as long as the preference does not change.
        return getPreferences().getString("EventName", "photos");
    }
}
