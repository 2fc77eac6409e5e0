/*
 * Tests SettingReader while a LocalServer serves a settings XML whose video_length varies. A
 * numeric length is stored in MyApplication and a broadcast follows: "updateApp" from the app's
 * start and "updateAppNewest" when GetSetting gets true. A non-numeric length, or no server,
 * leaves the length at 0 and sends nothing.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ProgressBar;
import com.solsadex.app.common.MyApplication;
import com.solsadex.app.function.SettingReader;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingReaderTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** Runs reader while the server answers a settings document, its task on this thread; returns the broadcasts sent. */
  private List<String> read(String length, Runnable reader) throws Exception {
    // AsyncTask work now runs at once on the calling thread, so the read completes inside
    // reader.run() while the server is still open.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    try (LocalServer server = new LocalServer("<setting><android_url>http://localhost/app.apk</android_url>"
        + "<android_version>2.1</android_version><video_length>" + length + "</video_length></setting>")) {
      reader.run();
    }
    // Lists the actions of every intent the application broadcast during this test.
    return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
  }

  @Test
  public void appStartReadsTheLengthForTheRecorder() throws Exception {
    // Calling onCreate again is expected to start a settings read.
    assertTrue(read("15", app::onCreate).contains("updateApp"));
    assertEquals(15, MyApplication.getInstance().get_video_length());
    // The recorder's bar is expected to allow 20 steps per second of length: 15 gives 300.
    assertEquals(300, ((ProgressBar) Robolectric.setupActivity(Activity_VideoRecord.class)
        .findViewById(R.id.progree_video)).getMax());
  }

  @Test
  public void newestReadBroadcastsItsOwnAction() throws Exception {
    assertTrue(read("20", () -> new SettingReader().GetSetting(app, true)).contains("updateAppNewest"));
  }

  @Test
  public void nonNumericLengthSendsNothing() throws Exception {
    // "long" cannot be parsed, so even the update broadcast is expected not to be sent.
    List<String> sent = read("long", () -> new SettingReader().GetSetting(app));
    assertEquals(0, MyApplication.getInstance().get_video_length());
    assertTrue(sent.toString(), sent.isEmpty());
  }

  @Test
  public void unreachableServerChangesNothing() {
    // The executor is overridden here too, so the failed connection has finished before the
    // assertions run.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    new SettingReader().GetSetting(app);
    assertEquals(0, MyApplication.getInstance().get_video_length());
    assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
  }
}
