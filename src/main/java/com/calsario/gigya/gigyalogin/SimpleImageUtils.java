/*
 * Loads an image from a URL into an ImageView off the UI thread, keeping a copy in the app cache
 * directory under a name derived from the URL's MD5 hash. displayImage builds the cache file; an
 * AsyncTask then downloads it when missing, decodes it, retries once on a failed decode, and sets
 * the bitmap back on the UI thread. download streams one URL to a file with one level of 302
 * handling, and clearCachedImage empties the cache directory.
 */
package com.calsario.gigya.gigyalogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class SimpleImageUtils {

    private static String logTag = "Gigya";
    private static String classTag = "SimpleImageUtils";
    private static boolean keepLog = false;

    public static void displayImage(Context context, final String path, final ImageView imageView) {

        // The same URL always maps to the same file, so a later call decodes the cached copy
        // without network access.
        final File cacheFile = new File(context.getCacheDir(), getMD5Str(path));

        AsyncTask<Void, Void, Bitmap> downloadTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                if (!cacheFile.exists()) {
                    download(path, cacheFile.getAbsoluteFile());
                }

                Bitmap bm = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                // A null bitmap means the file is missing or not a decodable image, for example a
                // cut-off download; it is deleted and fetched once more, and a second failure
                // leaves the view unchanged.
                if (bm == null) {
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    download(path, cacheFile.getAbsoluteFile());
                    bm = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                }
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                }
            }
        };
        downloadTask.execute();
    }


    /**
     * Hex-encodes the 16-byte MD5 of the UTF-8 string as 32 lowercase characters, then keeps
     * characters 8 to 23 in upper case, giving a 16-character name; any exception yields the empty
     * string.
     */
    public static String getMD5Str(String srcString) {
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(srcString.getBytes("UTF-8"));
            byte[] md5Bytes = md.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                int val = md5Bytes[i] & 0xFF;
                // Single-digit values get a leading zero so each byte is two characters: 0x0A
                // gives "0a", 0xFF gives "ff".
                if (Integer.toHexString(val).length() == 1)
                    hexValue.append("0").append(Integer.toHexString(val));
                else
                    hexValue.append(Integer.toHexString(val));
            }

            resultString = hexValue.substring(8, 24).toUpperCase();

        } catch (Exception e) {
        }
        return resultString;
    }


    /**
     * Returns Success after copying the whole body, or IO_Error after logging any IOException; a
     * partly written file may remain, which displayImage catches when decoding fails.
     */
    public static ApiStatus download(String urlStr, File targetFile) {

        if (keepLog) {
            Log.v(logTag, classTag + ": download() @ " + urlStr + " --> " + targetFile.getAbsolutePath());
        }

        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // A 302 reaching this point is followed once, to its Location header; the response of
            // the new connection is then read as the body.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String newUrl = urlConnection.getHeaderField("Location");

                if (keepLog) {
                    Log.v(logTag, classTag + ": download() @ " + "redirect to: " + newUrl);
                }


                urlConnection.disconnect();
                URL nUrl = new URL(newUrl);
                urlConnection = (HttpURLConnection) nUrl.openConnection();
            }

            InputStream input = new BufferedInputStream(urlConnection.getInputStream());
            urlConnection.getContentLength();

            if (input == null) {
                Log.e(logTag, classTag + ": download() @ ApiStatus.Connection_Error");
                return ApiStatus.Connection_Error;
            }


            FileOutputStream output = new FileOutputStream(targetFile);

            byte data[] = new byte[4096];
            int count;
            try {
                // Copies in 4096-byte chunks until read returns -1 at end of stream; the finally
                // block closes both streams and the connection even when a write throws.
                while ((count = input.read(data, 0, 4096)) > 0) {
                    output.write(data, 0, count);
                }

                output.flush();
            } finally {
                output.close();
                input.close();
                urlConnection.disconnect();
            }

        } catch (IOException e) {
            Log.e(logTag, classTag + ": download @ " + e.toString());
            return ApiStatus.IO_Error;
        }

        return ApiStatus.Success;
    }

    /**
     * Deletes every entry directly in the cache directory, including files not written by
     * displayImage.
     */
    public static void clearCachedImage(Context context) {
        File cacheDir = context.getCacheDir();
        for (File f : cacheDir.listFiles()) {
            f.delete();
        }
    }


    /**
     * Outcomes of download; displayImage ignores them and relies on decoding the file instead.
     */
    private enum ApiStatus {
        Success,
        General_Error,
        IO_Error,
        Connection_Error
    }

}
