/*
 * Static helpers that set up the emulated phone through Robolectric shadows: storage mapped to
 * /sdcard, the active network type, a media-store provider and PNG files on disk. The network
 * state, the registered provider and the scanned field are global, so each test sets the ones it
 * relies on before starting app code. waitFor lets a test block until work from background
 * threads, posted to the main looper, has run.
 */
package com.solsadex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The phone's part for the tests: its storage, its network and the pictures its camera or gallery gives. */
final class Phone {
  private Phone() {}

  /** External storage is /sdcard, as on the phone, where the code also writes to /sdcard directly. */
  static void useSdcard() {
    // Redirects Environment's external storage to /sdcard. The app's files are also written
    // through java.io.File at that path on the machine running the tests.
    ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
    // mkdirs just returns false if it cannot create the folder; later writes under it then fail.
    new File("/sdcard/solsadex").mkdirs();
  }

  /** The file that the media store last scanned: where the camera writes a picture it was handed. */
  static String scanned;

  /** The phone's media store: every query finds the picture at path; a scanned file gets a content URI. */
  static void mediaStore(String path) {
    ContentProvider media = new ContentProvider() {
      @Override public boolean onCreate() { return true; }
      @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        // The cursor has the caller's columns but a one-value row. addRow throws unless exactly
        // one column is requested, and the row holds the given path whatever the query asks.
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[] {path});
        return cursor;
      }
      @Override public Bundle call(String method, String arg, Bundle extras) {
        // Every call, whatever its method name, records arg as the scanned path and answers with
        // the same content URI under EXTRA_STREAM.
        scanned = arg;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        return out;
      }
      // The remaining operations do nothing, giving null or 0.
      @Override public String getType(Uri uri) { return null; }
      @Override public Uri insert(Uri uri, ContentValues values) { return null; }
      @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
      @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    };
    ProviderInfo info = new ProviderInfo();
    info.authority = MediaStore.AUTHORITY;
    media.attachInfo(RuntimeEnvironment.getApplication(), info);
    // From now on the content resolver sends every request for the media-store authority to this
    // provider.
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
  }

  static void setWifi(boolean wifi) {
    ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // The network is CONNECTED and available either way, and only its type changes. So only code
    // that checks for Wi-Fi sees a difference.
    shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
  }

  /** Writes a PNG picture of one colour to path. */
  static File picture(String path, int width, int height, int color) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    File file = new File(path);
    // A path with no parent folder gives null here and throws a NullPointerException.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  static File picture(String path) throws IOException {
    return picture(path, 40, 30, Color.RED);
  }

  /** Runs the main looper until done holds, for work that other threads post to it. */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Gives up after 15 seconds and polls every 20 ms. Each round idles the main looper, so
    // runnables that other threads posted there, such as toasts, run on the test thread.
    for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
