/*
 * Fetches an image from a URL on a background thread, retrying a few times, and puts the decoded
 * bitmap into the given ImageView on the UI thread.
 */
package jp.dormelix.ssbp.core.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;

import jp.dormelix.ssbp.core.logger.LogUtil;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

  private final ImageView bmImage;
  private int mMaxRetry = 3;
  public DownloadImageTask(ImageView bmImage) {
    this.bmImage = bmImage;
  }

  @Override
  public Bitmap doInBackground(String... urls) {
    // Only the first URL is used; any further arguments are ignored.
    String urlDisplay = urls[0];
    Bitmap mIcon11 = null;
    do {
        try {
            InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
            mIcon11 = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtil.e("Error= %s", e.getMessage());
            e.printStackTrace();
        }
    } while (mIcon11 == null && --mMaxRetry > 0) ;
    return mIcon11;
  }

  @Override
  public void onPostExecute(Bitmap result) {
    // Runs even when every attempt failed, in which case the view is given a null bitmap.
    bmImage.setImageBitmap(result);
  }
}
