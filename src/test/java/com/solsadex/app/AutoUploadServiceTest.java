/*
 * Tests AutoUploadService under Robolectric against a LocalServer. Each test saves a picture
 * record and then a video record through SharePerfrenceHelper, starts the service with one start
 * command, and then checks three things: the requests the server receives, the toast text, and
 * what stays saved. The tests expect the newest saved record to go first, nothing to be sent until
 * Wi-Fi is active, and a record saved during a run to be sent before older ones. They also expect
 * the saved data to be cleared only once every upload has succeeded.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.solsadex.app.function.AutoUploadService;
import com.solsadex.app.function.SharePerfrenceHelper;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadServiceTest {
  private final android.app.Application app = RuntimeEnvironment.getApplication();
  private File video;

  @Before
  public void queueAPictureAndAVideo() throws Exception {
    // The records carry absolute /sdcard paths, so storage must point there and the folder must
    // exist before any file is written.
    Phone.useSdcard();
    Phone.picture("/sdcard/solsadex/queued.png");
    video = new File("/sdcard/solsadex/ykn20261215120000.mp4");
    // The content only has to exist; the tests check just that the file's name reaches the server.
    Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
    // The fields are separated by '|'. The last two, a kind and a file path, decide the upload
    // path (/upload/image or /upload/video) and the file that is sent. The fourth field comes back
    // as desc.
    SharePerfrenceHelper.SavePerfrence(app, "ip|Android||picture post|null|robolectric|image|/sdcard/solsadex/queued.png");
    // This record is saved after the picture, so it is the newest, and the first test expects it
    // to be uploaded first.
    SharePerfrenceHelper.SavePerfrence(app, "ip|Android||video post|null|robolectric|video|" + video.getPath());
  }

  private AutoUploadService start() {
    // Runs onCreate and then onStartCommand with flags 0 and startId 1. It returns the instance so
    // a test can ask the shadow whether the service stopped itself.
    return Robolectric.buildService(AutoUploadService.class,
        new Intent("com.solsadex.app.function.AutoUploadService").setPackage(app.getPackageName()))
        .create().startCommand(0, 1).get();
  }

  @Test
  public void waitsForWifiThenUploadsNewestFirstAndStops() throws Exception {
    Phone.setWifi(false);
    try (LocalServer server = new LocalServer("ok")) {
      AutoUploadService service = start();
      // Eleven seconds on mobile data must produce no request. The queue must still be intact
      // afterwards, because both uploads are expected once Wi-Fi comes on.
      Thread.sleep(11000);
      assertTrue(server.requests.isEmpty());
      Phone.setWifi(true);
      Phone.waitFor(() -> server.requests.size() == 2);
      LocalServer.Request first = server.take();
      assertEquals("/upload/video", first.path());
      assertTrue(first.has("desc", "video post") && first.has("video", "video"));
      assertTrue(first.body().contains("filename=\"" + video.getName() + "\""));
      LocalServer.Request second = server.take();
      assertEquals("/upload/image", second.path());
      assertTrue(second.has("desc", "picture post") && second.body().contains("filename=\"queued.png\""));
      // Only after the completion toast must the saved data be empty and the service have stopped
      // itself.
      Phone.waitFor(() -> "后台上传内容完毕".equals(ShadowToast.getTextOfLatestToast()));
      assertNull(SharePerfrenceHelper.Getparameter(app));
      assertTrue(shadowOf(service).isStoppedBySelf());
    }
  }

  @Test
  public void unreachableServerKeepsTheRecord() throws Exception {
    // No LocalServer is open, so the connection to port 8765 is refused.
    Phone.setWifi(true);
    start();
    Phone.waitFor(() -> "后台上传内容失败".equals(ShadowToast.getTextOfLatestToast()));
    // The video record, tried first, is still saved, so a failed upload does not remove it.
    assertTrue(SharePerfrenceHelper.Getparameter(app).endsWith(video.getPath()));
  }

  @Test
  public void anEntrySavedDuringAnUploadIsSentToo() throws Exception {
    Phone.setWifi(true);
    try (LocalServer server = new LocalServer("ok")) {
      // Runs on the server's handler thread before the first reply is sent, so this record is
      // saved while the service is still waiting for the video upload to finish.
      server.onPost = () -> {
        if (server.requests.size() == 1) {
          SharePerfrenceHelper.SavePerfrence(app, "ip|Android||late post|null|robolectric|image|/sdcard/solsadex/queued.png");
        }
      };
      start();
      Phone.waitFor(() -> "后台上传内容完毕".equals(ShadowToast.getTextOfLatestToast()));
      // The order video, late, picture shows that the records are re-read after each upload and
      // the newest is taken. The late entry therefore goes ahead of the older picture.
      assertTrue(server.take().has("desc", "video post"));
      assertTrue(server.take().has("desc", "late post"));
      assertTrue(server.take().has("desc", "picture post"));
    }
  }
}
