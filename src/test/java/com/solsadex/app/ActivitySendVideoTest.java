/*
 * Robolectric tests for Activity_SendVideo, opened with a path relative to /sdcard. Before each
 * test a small fake video file is written there and a description is typed. The tests check that
 * the video plays and restarts when it completes, and that a wifi send uploads the description and
 * the file bytes. They also check that an unreachable server produces the failure toast, and that
 * off wifi a cancel queues a record and starts AutoUploadService.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;
import com.solsadex.app.function.SharePerfrenceHelper;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ActivitySendVideoTest {
  private static final String VIDEO = "/sdcard/solsadex/ykn20261215093000.mp4";
  private Activity_SendVideo activity;

  @Before
  public void setUp() throws Exception {
    Phone.useSdcard();
    Files.write(Paths.get(VIDEO), "a recorded video".getBytes(StandardCharsets.ISO_8859_1));
    // The extra leaves out /sdcard, yet the video view and the queued record must hold the full
    // VIDEO path, so the activity has to add the prefix.
    activity = Robolectric.buildActivity(Activity_SendVideo.class,
        new Intent().putExtra("path", "/solsadex/ykn20261215093000.mp4")).setup().get();
    ((EditText) activity.findViewById(R.id.editText__video)).setText("by the river");
  }

  @Test
  public void playsTheVideoInALoop() {
    VideoView view = (VideoView) activity.findViewById(R.id.video_view);
    assertEquals(VIDEO, shadowOf(view).getVideoURIString());
    view.stopPlayback();
    // Calling the completion listener by hand simulates the end of playback, after which the video
    // must be started again.
    shadowOf(view).getOnCompletionListener().onCompletion(null);
    assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
  }

  @Test
  public void sendOnWifiUploadsDescriptionAndVideo() throws Exception {
    Phone.setWifi(true);
    try (LocalServer server = new LocalServer("ok")) {
      activity.findViewById(R.id.btn_send_video).performClick();
      LocalServer.Request request = server.takeUpload("/upload/video", "by the river", "video");
      // Matching these exact part bytes shows the file is sent unchanged, under its own name, as
      // octet-stream, and followed by the CRLF before the next boundary.
      assertTrue(request.body().contains("filename=\"ykn20261215093000.mp4\"\r\nContent-Type: application/octet-stream\r\n\r\na recorded video\r\n"));
      Phone.waitFor(activity::isFinishing);
      assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void sendToUnreachableServerToastsFailure() throws Exception {
    Phone.setWifi(true);
    // No server is listening here, so only the failure toast can follow.
    activity.findViewById(R.id.btn_send_video).performClick();
    Phone.waitFor(() -> "上传失败,请检查网络重试".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void offWifiCancelQueuesTheRecordAndStartsTheService() {
    Phone.setWifi(false);
    activity.findViewById(R.id.btn_send_video).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
    // The pipe-separated fields are, in order: ip, Android, an empty field, the description, the
    // literal null, robolectric, the type video, and the full video path.
    assertEquals("ip|Android||by the river|null|robolectric|video|" + VIDEO, SharePerfrenceHelper.Getparameter(activity));
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("com.solsadex.app.function.AutoUploadService", service.getAction());
    assertTrue(activity.isFinishing());
  }
}
