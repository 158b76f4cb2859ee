/*
 * Runs an HTTP GET of the constructor's URL on a background thread and streams the body to the
 * destination path. The result is reported on the UI thread through FileRequestCallback:
 * onTaskDone with the file, or onTaskError with a message and a status. The params passed to
 * execute are ignored. statusCode is written in doInBackground and read in onPostExecute to build
 * the error text.
 */
package co.welvito.inhouse.requests;

import android.os.AsyncTask;

import co.welvito.requests.ServerResponseStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads a URL into a file, replacing the file if it exists.
 */
public final class FileLoaderTask extends AsyncTask<String, String, File> {
    private String serviceUrl;
    private String destinationPath;
    private FileRequestCallback listener;
    /**
     * Stays 0 when the connection fails before any response, so the error then reads "http status
     * code: 0".
     */
    private int statusCode;

    public FileLoaderTask(String url, String destinationPath, FileRequestCallback listener) {
        this.serviceUrl = url;
        this.destinationPath = destinationPath;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // Null covers network failures, non-200 responses and write errors alike.
        if (file == null) {
            String error = String.format("There is no data downloaded, http status code: %d", statusCode);
            listener.onTaskError(error, ServerResponseStatus.HTTP_CODE_ERROR);
        } else {
            listener.onTaskDone(file);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled AsyncTask gets this call instead of onPostExecute, so this is the listener's
        // only callback for that run.
        listener.onTaskError("Task was Cancelled", ServerResponseStatus.CANCELED);
        super.onCancelled();
    }

    @Override
    protected File doInBackground(String... params) {
        // Declared outside the try so the finally block can disconnect it whatever the outcome.
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(serviceUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            statusCode = urlConnection.getResponseCode();

            // Only a 200 response is saved; any other status falls through and returns null.
            if (statusCode == 200) {
                File file = new File(destinationPath);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                OutputStream out = new FileOutputStream(file);
                try {
                    // Copies in 8 KB chunks; read returns -1 at the end of the stream, and only
                    // the bytes actually read are written.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    // Closing in finally releases both streams even when a read or write throws;
                    // that IOException then reaches the catch below and the method returns null.
                    out.close();
                    in.close();
                }
                return file;
            }

        } catch (MalformedURLException e) {
            // Each failure is only printed, after which the method falls through to return null.
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

}
