/*
 * Renders the graph into an off-screen bitmap at the save resolution and writes it as a PNG in the
 * background. Then, on the UI thread, it shares the image, opens it in a viewer, or deletes it if
 * the save was cancelled. Before execute the caller sets the directory, sets the file name through
 * setFileName, optionally calls setShareIntent, and passes at least one progress dialog. The
 * render thread's textOffset is zeroed in onPreExecute and restored in onPostExecute.
 */
package com.drarebex.functioncapture;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SaveImageTask extends AsyncTask<ProgressDialog, Void, ProgressDialog> {

    private File directory;
    private DisplayGridActivity activity;
    private Uri imageUri;

    private int previousTextOffset;

    String fileName;

    boolean shareAfterSave;
    Intent shareIntent;

    Time time = new Time();

    public SaveImageTask(final DisplayGridActivity parent) {
        activity = parent;
    }

    private ProgressDialog saveImage(final ProgressDialog... progressDialogs) {
        directory.mkdirs();
        FileOutputStream fos = null;

        try {
            File newFile = new File(directory, fileName + ".png");
            imageUri = Uri.fromFile(newFile);
            fos = new FileOutputStream(newFile);

            int width, height;

            // the save resolution applies to the shorter side
            if(activity.drawingSpace.width < activity.drawingSpace.height) {
                // A portrait space with saveResolution 1080 fixes width at 1080 and derives height
                // from heightForWidth; a landscape or square space fixes height at 1080 instead.
                width = activity.drawingSpace.saveResolution;
                height = DisplayGridActivity.heightForWidth(activity, width);
            } else {
                height = activity.drawingSpace.saveResolution;
                width = DisplayGridActivity.widthForHeight(activity, height);
            }

            DrawingSpace drawingSpace = activity.drawingSpace;

            Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(scaledBitmap);
            GraphThread renderThread = drawingSpace.renderThread;

            // The drawing space's size is replaced by the bitmap size, and the value and gap
            // arrays get one column per output pixel for each entry in functionList, before
            // drawGraph runs.
            drawingSpace.width = width;
            drawingSpace.height = height;
            renderThread.functionValues = new int[drawingSpace.functionBundle.getStringArrayList("functionList").size()][width];
            renderThread.gaps = new boolean[drawingSpace.functionBundle.getStringArrayList("functionList").size()][width];
            renderThread.drawGraph(c);

            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            // After compressing, functionValues is dropped and updateBuffers is called; the width
            // and height set above are not put back in this method.
            renderThread.functionValues = null;
            drawingSpace.updateBuffers();
        } catch (FileNotFoundException e) {
            Log.e(DisplayGridActivity.TAG, "new FileOutputStream()", e);
            imageUri = null;	// nothing was saved, so nothing is shared or opened
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(DisplayGridActivity.TAG, "Could not close fos");
                }
            }
        }

        // Needs at least one dialog passed to execute; with none, this index throws.
        return progressDialogs[0];
    }

    static void setFileName(SaveImageTask task, String prefix) {
        task.time.setToNow();
        // Time counts months from 0, hence the +1; hour, minute and second are joined without
        // separators but padded to two digits, so 9:05:07 becomes 090507.
        task.fileName = prefix + Integer.toString(task.time.year) + "_" + Integer.toString(task.time.month + 1) + "_"
                + Integer.toString(task.time.monthDay) + "_" + String.format(java.util.Locale.US, "%02d%02d%02d", task.time.hour,
                task.time.minute, task.time.second);
    }

    static void setShareIntent(SaveImageTask task, boolean share, Intent intent) {
        task.shareAfterSave = share;
        task.shareIntent = intent;
    }

    public final void setDirectory(File newDirectory) {
        if(newDirectory != null) directory = newDirectory;
    }

    @Override
    protected final ProgressDialog doInBackground(final ProgressDialog... progressDialogs) {
        return saveImage(progressDialogs);
    }

    @Override
    protected final void onPostExecute(final ProgressDialog progressDialog) {
        // Restored before branching, so every outcome puts the on-screen text offset back.
        activity.drawingSpace.renderThread.textOffset = previousTextOffset;
        // When the save was cancelled the file is deleted and the dialog is not dismissed here; the
        // toast appears only if the delete succeeded.
        if(activity.saveCancelled) {
            File file = new File(directory, fileName + ".png");
            if (file.delete())
                DisplayGridActivity.showToast(activity, activity.getString(shareAfterSave ? R.string.discard_image : R.string.delete_image));
        } else {
            progressDialog.dismiss();

            if (imageUri == null) {
                // the file could not be written
            } else if (shareAfterSave) {
                // share intent
                if (shareIntent != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                    // The image Uri is stored in the default preferences under picUri before the
                    // share starts with request code 1; with no share intent, only the dialog is
                    // dismissed.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("picUri", imageUri.toString()).commit();
                    activity.startActivityForResult(shareIntent, 1);
                }
            } else {
                // view image
                DisplayGridActivity.showToast(activity, activity.getString(R.string.info_title_image_saved) + directory.getAbsolutePath());

                Intent viewImageIntent = new Intent(Intent.ACTION_VIEW);
                viewImageIntent.setDataAndType(imageUri, "image/png");

                activity.startActivity(viewImageIntent);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        previousTextOffset = activity.drawingSpace.renderThread.textOffset;
        // Saved on the UI thread before the background save and then zeroed, so the exported image
        // is drawn with offset 0.
        activity.drawingSpace.renderThread.textOffset = 0;
    }
}
