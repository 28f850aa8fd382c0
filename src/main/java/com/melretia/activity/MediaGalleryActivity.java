/*
 * Shows a swipeable gallery of location images passed in through the launching intent, with a
 * "current/total" counter, and shares the image currently on screen. onCreate reads a serialized
 * MediaGalleryModel, fills the ViewPager and jumps to the model's starting position, and each page
 * change then updates the counter. A share runs as one AsyncTask: it shows a cancellable progress
 * dialog, loads the image as a 720 by 720 bitmap with Glide on a background thread, writes it as a
 * JPEG under the app's external files directory, then opens the system share chooser. The task
 * field doubles as a guard, so only one share runs at a time, and the SystemDismiss flag tells the
 * dialog's dismiss listener whether the task closed the dialog or the user cancelled it.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.melretia.adapter.MediaGalleryAdapter;
import com.melretia.model.LocationImageModel;
import com.melretia.model.MediaGalleryModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.NewFontUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class MediaGalleryActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra key under which the caller puts the Serializable MediaGalleryModel.
     */
    public static final String KEY_MODEL = "key_model";
    private static final String TAG = MediaGalleryActivity.class.getName();
    private ViewPager viewPager = null;
    private ImageView img_Download = null;
    private ImageView img_Share = null;
    private TextView txt_count = null;
    private List<LocationImageModel> locationImages = null;
    private int Position = 0;
    /**
     * Non-null only while a share is in progress; onPostExecute and StopShareTask set it back to
     * null so a new share can start.
     */
    private AsyncTask_ShareTask asyncTask_ShareTask = null;
    /**
     * Set true just before the task dismisses its own dialog, so the dismiss listener does not
     * cancel a task that has already finished; onPreExecute resets it to false.
     */
    private boolean SystemDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mediagallery);

        img_Download = (ImageView) findViewById(R.id.img_Download);
        img_Download.setOnClickListener(this);

        img_Share = (ImageView) findViewById(R.id.img_Share);
        img_Share.setOnClickListener(this);
        img_Share.setVisibility(View.GONE);


        txt_count = (TextView) findViewById(R.id.txt_count);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps one page on each side of the current one loaded.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setClipChildren(false);

        if (getIntent() != null && getIntent().getExtras() != null) {
            MediaGalleryModel model = (MediaGalleryModel) getIntent().getExtras().getSerializable(KEY_MODEL);
            if (model != null) {
                locationImages = model.getLocationImages();
                Position = model.getPosition();

                // Position must be a valid index: with 3 images and position 3 no adapter is set,
                // and the pager and counter stay empty.
                if (locationImages != null && locationImages.size() > 0 && locationImages.size() > Position) {
                    MediaGalleryAdapter adapter = new MediaGalleryAdapter(MediaGalleryActivity.this, locationImages);
                    viewPager.setAdapter(adapter);
                    // Called directly because the page change listener is added only afterwards,
                    // so onPageSelected does not fire for the first item.
                    selectedPosition(Position);
                    viewPager.setCurrentItem(Position, false);
                    viewPager.addOnPageChangeListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        CommonUtils.hideSoftKeyboard(view);
        //Handle Button Click
        if (view.getId() != R.id.img_Download && view.getId() == R.id.img_Share) {
            ShareMedia();
        }
    }


    private void ShareMedia() {
        try {
            if (locationImages != null && locationImages.size() > 0) {
                // Uses the pager's current item, not the Position field, which only holds the
                // starting index.
                int position = viewPager.getCurrentItem();
                LocationImageModel locationImageModel = locationImages.get(position);
                String url = locationImageModel.getLocationImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    StartShareTask(this, url);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private synchronized void StartShareTask(Context context, String url) {
        // A share starts only when none is running and the network check passes; taps during a
        // running share do nothing.
        if (asyncTask_ShareTask == null && CommonUtils.CheckNetwork(this, null)) {
            asyncTask_ShareTask = new AsyncTask_ShareTask(context);
            // executeOnExecutor exists from Honeycomb on; the thread pool lets this task run
            // beside other AsyncTasks instead of waiting in the default serial queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asyncTask_ShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            else
                asyncTask_ShareTask.execute(url);
        } else if (asyncTask_ShareTask == null) {
            CommonUtils.CheckNetworkNoMessage(this);
        }
    }

    private synchronized void StopShareTask() {
        // cancel(true) interrupts the background thread, which can abort the blocking
        // future.get(); a cancelled AsyncTask skips onPostExecute, so the field is cleared here
        // instead.
        if (asyncTask_ShareTask != null && !asyncTask_ShareTask.isCancelled()) {
            asyncTask_ShareTask.cancel(true);
            asyncTask_ShareTask = null;
        }
    }


    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(MediaGalleryActivity.this);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(MediaGalleryActivity.this, getString(R.string.webservice_loading), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        // The back key can close the dialog, and that dismissal cancels the share through the
        // listener below, but touches outside the dialog are ignored.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(dialog -> {
            if (!SystemDismiss) {
                MyBugfender.Log.d(TAG, "onDismiss StopShareTask");
                StopShareTask();
            }
        });
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void selectedPosition(int position) {
        if (locationImages != null && txt_count != null) {
            if (locationImages.size() > 1) {
                txt_count.setVisibility(View.VISIBLE);
                // For example, the first of five images shows "1/5".
                txt_count.setText((position + 1) + "/" + locationImages.size());
            } else {
                txt_count.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(this);
        // Dismisses the dialog and cancels any running share so it does not finish after the activity is gone.
        if (asyncTask_ShareTask != null && asyncTask_ShareTask.progressDialog != null) {
            asyncTask_ShareTask.progressDialog.dismiss();
        }
        StopShareTask();
    }


    private void shareImage(String imagePath) {
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                Intent intent1 = new Intent(android.content.Intent.ACTION_SEND);
                intent1.setType("image/*");
                intent1.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shared Image");
                intent1.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // Attaches the written JPEG as a file URI and grants read access to the app that
                // receives it.
                intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent1, "Share image"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class AsyncTask_ShareTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = null;
        private final Context context;

        public AsyncTask_ShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used: the URL passed in by StartShareTask.
            String ImageURL = params[0];
            String filePath = null;
            try {
                // into(720, 720) returns a future, and get() blocks this background thread until
                // the bitmap has loaded or failed.
                FutureTarget<Bitmap> future = Glide.with(context)
                        .load(ImageURL)
                        .asBitmap()
                        .into(720, 720);

                Bitmap bm = future.get();
                if (bm != null) {
                    // getExternalFilesDir can return null when external storage is unavailable;
                    // filePath then stays null and nothing is shared.
                    File file = context.getExternalFilesDir(null);
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        // Fixed file name, so each share overwrites the file from the previous
                        // one.
                        filePath = path + File.separator + "attachment.jpg";

                        // Convert bitmap to byte array
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // JPEG at quality 90, compressed in memory before being written in one
                        // call.
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                        byte[] imageInByte = stream.toByteArray();
                        CommonUtils.WriteFile(filePath, imageInByte);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, "Sharing " + ImageURL + " failed", e);
                // Any failure returns null, which makes shareImage do nothing.
                filePath = null;
            }
            return filePath;
        }


        @Override
        protected void onPostExecute(String filePath) {
            if (progressDialog != null) {
                // Flag set before dismiss so the listener sees a normal finish and does not call
                // StopShareTask.
                SystemDismiss = true;
                progressDialog.dismiss();
            }
            shareImage(filePath);
            // Clearing the field lets the next tap start a new share.
            asyncTask_ShareTask = null;
        }
    }
}
