/*
 * Robolectric tests for Activity_SendMessage_ThreeLine, which has three picture slots; each slot
 * becomes visible once the one before it has a picture. Slot state is read from each view's
 * TagInfo tag, whose file_path is the picture path or null. The tests cover gallery and camera
 * picks, the camera opening on the first resume only, and long-press delete behind a confirmation.
 * They also cover sending: on wifi the upload starts at once, while off wifi a dialog offers to
 * upload now or to queue a record in shared preferences for AutoUploadService.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import com.solsadex.app.function.SharePerfrenceHelper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySendMessageThreeLineTest {
  private static final int[] SLOTS = {R.id.first_image, R.id.first_image2, R.id.first_image23};
  private Activity_SendMessage_ThreeLine activity;

  @Before
  public void setUp() {
    Phone.useSdcard();
  }

  private void open(String type) {
    activity = Robolectric.buildActivity(Activity_SendMessage_ThreeLine.class,
        new Intent().putExtra("type", type)).setup().get();
    // Idling the main looper for 20 ms lets work posted during setup run, such as the camera
    // launch in takephoto mode.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  private ImageView slot(int index) {
    return (ImageView) activity.findViewById(SLOTS[index]);
  }

  private String path(int index) {
    // For an empty slot, file_path is null.
    return ((Activity_SendMessage_ThreeLine.TagInfo) slot(index).getTag()).file_path;
  }

  private Intent tap(int index) {
    slot(index).performClick();
    return shadowOf(activity).getNextStartedActivity();
  }

  private void pick(int index, Uri picture) {
    Intent request = tap(index);
    assertEquals(Intent.ACTION_PICK, request.getAction());
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
  }

  /**
   * Fills slots 0 and 1 in two ways. A file URI has its path used directly, and a content URI
   * resolves through the faked media store to the second file.
   */
  private File pickTwo() throws Exception {
    File first = Phone.picture("/sdcard/solsadex/first.png");
    File second = Phone.picture("/sdcard/solsadex/second.png", 40, 30, Color.BLUE);
    // Content URIs picked after this resolve to the path of second, which the path(1) checks rely
    // on.
    Phone.mediaStore(second.getPath());
    pick(0, Uri.fromFile(first));
    pick(1, Uri.parse("content://media/external/images/media/7"));
    return second;
  }

  @Test
  public void pickedPicturesFillSlotsAndOpenInTheViewer() throws Exception {
    open("pickup");
    // At the start only slot 0 is usable; slot 1 is invisible.
    assertEquals(View.INVISIBLE, slot(1).getVisibility());
    File second = pickTwo();
    assertEquals("/sdcard/solsadex/first.png", path(0));
    assertEquals(second.getPath(), path(1));
    assertNotNull(((BitmapDrawable) slot(1).getDrawable()).getBitmap());
    // With two slots filled, the third slot appears.
    assertEquals(View.VISIBLE, slot(2).getVisibility());
    // Tapping a filled slot opens the viewer with that slot's path instead of the picker.
    Intent show = tap(0);
    assertEquals(Activity_ShowPic.class.getName(), show.getComponent().getClassName());
    assertEquals("/sdcard/solsadex/first.png", show.getStringExtra("path"));
  }

  @Test
  public void cameraOpensOnFirstResumeOnlyAndCancelFreesTheSlot() throws Exception {
    // The media store is set up before open, because the camera starts during open.
    Phone.mediaStore(null);
    open("takephoto");
    Intent camera = shadowOf(activity).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The camera output is named with 17 digits plus .png in the solsadex folder, and
    // Phone.scanned holds that path.
    assertTrue(Phone.scanned, Phone.scanned.matches("/sdcard/solsadex/\\d{17}\\.png"));
    Phone.picture(Phone.scanned);
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(((BitmapDrawable) slot(0).getDrawable()).getBitmap());
    assertEquals(View.VISIBLE, slot(1).getVisibility());
    // A later resume must not start the camera again.
    activity.onResume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    assertNull(shadowOf(activity).getNextStartedActivity());

    // Tapping the empty slot 1 starts the camera and already records a path in its tag. Cancelling
    // the capture clears that path, so the slot is empty again.
    Intent again = tap(1);
    assertNotNull(path(1));
    shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, null);
    assertNull(path(1));
  }

  @Test
  public void longPressDeletesAfterAskingAndOnlyWithPictures() throws Exception {
    open("pickup");
    File second = pickTwo();
    // Confirming the delete of slot 0 moves the second picture down into slot 0 and hides slot 2.
    slot(0).performLongClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.positiveButton).performClick();
    assertEquals(second.getPath(), path(0));
    assertEquals(View.GONE, slot(2).getVisibility());
    slot(0).performLongClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    assertNull(path(0));
    assertEquals(View.GONE, slot(1).getVisibility());
    Dialog last = ShadowDialog.getLatestDialog();
    slot(0).performLongClick();
    // With no picture left, a long press opens no new dialog, so the latest dialog is still the
    // same object.
    assertSame(last, ShadowDialog.getLatestDialog());
  }

  @Test
  public void sendWithoutPictureAsksForOne() {
    open("pickup");
    // With every slot empty, send only shows a prompt toast and uploads nothing.
    activity.findViewById(R.id.btn_send).performClick();
    assertEquals("请拍照后再上传", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sendOnWifiUploadsTextAndPictures() throws Exception {
    open("pickup");
    File second = pickTwo();
    // On wifi the upload starts without asking.
    Phone.setWifi(true);
    try (LocalServer server = new LocalServer("ok")) {
      ((android.widget.EditText) activity.findViewById(R.id.editText1)).setText("at the lake");
      activity.findViewById(R.id.btn_send).performClick();
      LocalServer.Request request = server.takeUpload("/upload/image", "at the lake", "image");
      // The body is compared as ISO-8859-1, which maps each byte to one char, so the raw PNG bytes
      // of second must appear unchanged.
      assertTrue(request.body().contains(new String(Files.readAllBytes(second.toPath()), StandardCharsets.ISO_8859_1)));
      // The picture chosen by file URI is sent under its own file name.
      assertTrue(request.body().contains("filename=\"first.png\""));
      Phone.waitFor(activity::isFinishing);
      assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void sendToUnreachableServerToastsFailure() throws Exception {
    open("pickup");
    pickTwo();
    Phone.setWifi(true);
    // No server is listening, so the post fails and the failure toast must appear.
    activity.findViewById(R.id.btn_send).performClick();
    Phone.waitFor(() -> "上传失败,请检查网络重试".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void offWifiCancelQueuesTheRecordAndStartsTheService() throws Exception {
    open("pickup");
    File second = pickTwo();
    Phone.setWifi(false);
    activity.findViewById(R.id.btn_send).performClick();
    // Cancel on the off-wifi dialog queues the upload instead of sending it.
    ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
    String record = SharePerfrenceHelper.Getparameter(activity);
    // The queued record is one pipe-separated string. It begins with fixed fields and ends with
    // the type followed by both picture paths in slot order.
    assertTrue(record, record.startsWith("ip|Android||"));
    assertTrue(record, record.endsWith("|image|/sdcard/solsadex/first.png|" + second.getPath()));
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("com.solsadex.app.function.AutoUploadService", service.getAction());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void offWifiConfirmUploadsNow() throws Exception {
    open("pickup");
    pickTwo();
    Phone.setWifi(false);
    try (LocalServer server = new LocalServer("ok")) {
      activity.findViewById(R.id.btn_send).performClick();
      // Confirming sends the upload right away over the current connection.
      ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
      // take returns the next request that reached the server, which is checked here by its path
      // only.
      assertEquals("/upload/image", server.take().path());
      Phone.waitFor(activity::isFinishing);
    }
  }
}
