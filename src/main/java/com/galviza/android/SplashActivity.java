/*
 * Shows a status text view while checking for an update, runs a DownloadAsyncTask with the remote
 * URL and the local path for gla.db.gz, and when the task reports success unzips that file into
 * the app's gla.db database. Whatever the outcome, it then opens either the registration screen or
 * the channel screen and finishes itself, so the splash is left behind.
 */
package com.galviza.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class SplashActivity extends Activity {
  private TextView mTextView;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mTextView = new TextView(this);
    mTextView.setGravity(Gravity.CENTER);
    mTextView.setTextSize(20.0f);
    setContentView(mTextView);
    // Update runs straight from onCreate, so navigation happens only from the task's onPostExecute
    // callback.
    updateDatabase();
  }

  private void startChannelActivity() {
    if (PrefUtils.isRegistrationPending(this)) {
      Intent intent = new Intent(this, RegistrationActivity.class);
      if (getResources().getBoolean(R.bool.is_coupon_book)) {
        CouponBook couponBook = new CouponBook(this);
        // The book id is offset into a 4-digit style number, e.g. id 12 gives "8012".
        String bookPhone = Integer.toString(8000 + couponBook.getBookId());
        intent.putExtra(RegistrationActivity.EXTRA_OTHER, bookPhone);
      }
      startActivity(intent);
    } else {
      startActivity(new Intent(this, ChannelActivity.class));
    }
    // Finishing removes the splash from the back stack, so Back does not return here.
    finish();
  }

  private void updateDatabase() {
    String slug = getResources().getString(R.string.app_slug);
    String url = String.format("https://channel.sample-channels.example/%s/%s", slug, "gla.db.gz");
    File zipped = getFileStreamPath("gla.db.gz");
    final File dbFile = getDatabasePath("gla.db");
    mTextView.setText("Checking for updates.");
    if (!dbFile.exists()) {
      // The databases directory may not exist on first run, and the unpacked file and rename both
      // need it.
      dbFile.getParentFile().mkdirs();
    }

    DownloadAsyncTask task = new DownloadAsyncTask(this) {
      @Override
      protected void onPostExecute(Integer statusCode) {
        super.onPostExecute(statusCode);
        // On any other status the zipped file is ignored and the existing database, if any, is
        // used as is.
        if (statusCode == STATUS_SUCCESS) {
          // Unpacked beside gla.db and renamed over it only when whole, so a broken download keeps
          // the old database.
          File unpacked = new File(dbFile.getPath() + ".part");
          try (FileOutputStream fos = new FileOutputStream(unpacked);
               FileInputStream fis = new FileInputStream(zipped);
               GZIPInputStream gzis = new GZIPInputStream(fis)) {
            byte[] buffer = new byte[1024];
            int len;
            while ( (len = gzis.read(buffer)) != -1){
                fos.write(buffer, 0, len);
            }
            gzis.close();
            fis.close();
            fos.flush();
            fos.close();
            // renameTo reports failure by returning false, so it is turned into an IOException
            // that lands in the catch below.
            if (!unpacked.renameTo(dbFile)) {
              throw new IOException("Could not replace " + dbFile);
            }
            Toast.makeText(SplashActivity.this, "Updated.", Toast.LENGTH_SHORT).show();
          } catch (FileNotFoundException e) {
            Log.w("GLA", e);
          } catch (IOException e) {
            Log.w("GLA", e);
          }
        }
        // Reached on success, failure and caught exceptions alike, so the user always moves on.
        startChannelActivity();
      }
    };
    task.execute(url, zipped.getPath());
  }
}
