package com.galviza.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] into the file at params[1] and gives onPostExecute the result: the HTTP
 * status, STATUS_SUCCESS only when the whole body was written, or STATUS_FAILED when the
 * connection or the file failed or the body came short.
 */
public class DownloadAsyncTask extends AsyncTask<String, Void, Integer> {
    public static final int STATUS_SUCCESS = HttpURLConnection.HTTP_OK;
    public static final int STATUS_FAILED = -1;

    public DownloadAsyncTask(Context context) {
    }

    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            int status = connection.getResponseCode();
            if (status != STATUS_SUCCESS) {
                return status;
            }
            long expected = connection.getContentLengthLong();
            long written = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(params[1]);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    written += len;
                }
            } finally {
                in.close();
                out.close();
            }
            return (expected < 0 || written == expected) ? STATUS_SUCCESS : STATUS_FAILED;
        } catch (IOException e) {
            Log.w("GLA", e);
            return STATUS_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
