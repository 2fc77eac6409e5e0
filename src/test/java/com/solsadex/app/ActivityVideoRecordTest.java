/*
 * Robolectric tests for Activity_VideoRecord, where holding the record button records while a
 * progress bar counts ticks up to 200. Setup registers a back camera and a QUALITY_HIGH camcorder
 * profile so that the camera and recorder can be configured. press starts a recording and reads
 * the activity's private recorder. assertSendsVideo then expects that recorder to be released and
 * Activity_SendVideo to be started with the output path minus /sdcard. The tests cover a too-short
 * hold, release after 50 ticks, holding to the maximum, a recorder that throws, and leaving and
 * returning mid-recording.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoRecordTest {
  private ActivityController<Activity_VideoRecord> controller;
  private Activity_VideoRecord activity;

  @Before
  public void setUp() {
    Phone.useSdcard();
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, back);
    // The profile is registered for camera 0 at QUALITY_HIGH, so the activity can obtain one when
    // it configures the recorder.
    ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
        ShadowCamcorderProfile.createProfile(0, 0, 2, 0, 0, 0, 0, 640, 480, 0, 0, 0));
    controller = Robolectric.buildActivity(Activity_VideoRecord.class).setup();
    activity = controller.get();
  }

  private ProgressBar progress() {
    return (ProgressBar) activity.findViewById(R.id.progree_video);
  }

  private void touch(int action) {
    // A zero-duration event at the origin with only the action set. Idling then runs whatever the
    // touch posted to the main thread.
    activity.findViewById(R.id.img_recordvideo).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Presses the record button; returns the recorder it started. */
  private ShadowMediaRecorder press() {
    touch(MotionEvent.ACTION_DOWN);
    // The recorder is a private field, so it is reached by reflection.
    ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediarecorder"));
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    // The output goes to solsadex as ykn plus 14 digits and .mp4.
    assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches("/sdcard/solsadex/ykn\\d{14}\\.mp4"));
    return recorder;
  }

  private void assertSendsVideo(ShadowMediaRecorder recorder) {
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    Intent send = shadowOf(activity).getNextStartedActivity();
    assertEquals(Activity_SendVideo.class.getName(), send.getComponent().getClassName());
    // The path passed to the send screen omits the /sdcard prefix.
    assertEquals(recorder.getOutputPath(), "/sdcard" + send.getStringExtra("path"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void tooShortAHoldIsDiscarded() throws Exception {
    ShadowMediaRecorder recorder = press();
    // A 200 ms hold is too short, so the activity must reject it with a toast and release the
    // recorder.
    Thread.sleep(200);
    touch(MotionEvent.ACTION_UP);
    assertEquals("录制时间太短,请重新录制", ShadowToast.getTextOfLatestToast());
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    // After a rejected hold the progress bar has to fall back to 0.
    Phone.waitFor(() -> progress().getProgress() == 0);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void releasingAfterFiftyTicksSendsTheVideo() throws Exception {
    ShadowMediaRecorder recorder = press();
    // Progress is polled until it reaches 50 ticks before the button is released.
    Phone.waitFor(() -> progress().getProgress() >= 50);
    touch(MotionEvent.ACTION_UP);
    assertSendsVideo(recorder);
  }

  @Test
  public void holdingToTheMaximumSendsTheVideo() throws Exception {
    // 200 is the bar's maximum; reaching it ends the recording without any release.
    assertEquals(200, progress().getMax());
    ShadowMediaRecorder recorder = press();
    Phone.waitFor(activity::isFinishing);
    assertSendsVideo(recorder);
  }

  /** A recorder that cannot record: start fails, and so does stop, as with no data. */
  @Implements(MediaRecorder.class)
  public static class BrokenRecorder extends ShadowMediaRecorder {
    /**
     * Kept static so the test can reach the instance the activity created.
     */
    static BrokenRecorder last;

    @Implementation
    protected void start() {
      last = this;
      throw new RuntimeException("start failed");
    }

    @Implementation
    protected void stop() {
      throw new RuntimeException("stop failed");
    }
  }

  @Test
  @Config(shadows = BrokenRecorder.class)
  public void aRecorderThatFailsIsReleasedAndNothingIsSent() throws Exception {
    touch(MotionEvent.ACTION_DOWN);
    // A 3 s hold would be long enough if recording worked, so only the failing recorder keeps
    // anything from being sent.
    Thread.sleep(3000);
    touch(MotionEvent.ACTION_UP);
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, BrokenRecorder.last.getState());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void leavingWhileRecordingStopsTheRecorderAndComingBackReopensTheCamera() throws Exception {
    ShadowMediaRecorder recorder = press();
    SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.sv_video)).getHolder();
    // Pause, surface destroyed and stop follow the platform order when leaving. The surface
    // callbacks are called by hand.
    controller.pause();
    activity.surfaceDestroyed(holder);
    controller.stop();
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    controller.restart().resume();
    activity.surfaceCreated(holder);
    // After returning, the camera field must hold a camera whose preview is running again.
    assertTrue(shadowOf((Camera) ReflectionHelpers.getField(activity, "camera")).isPreviewing());
  }
}
