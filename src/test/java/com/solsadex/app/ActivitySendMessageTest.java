/*
 * Robolectric tests for Activity_SendMessage, which fills two picture slots from the gallery or
 * the camera and uploads them with a text. In the pick flow the test taps a slot, answers the pick
 * with a media URI, writes a cropped picture at TEMP and then answers the crop request. In the
 * camera flow it writes a picture at TEMP before answering the capture. Uploads go to a
 * LocalServer, and the tests poll with Phone.waitFor until the activity finishes or the expected
 * toast appears.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.FileOutputStream;
import java.util.stream.IntStream;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySendMessageTest {
  /**
   * Crop output and camera pictures are all expected at this one path, and every fake picture is
   * written here before its result is delivered.
   */
  private static final String TEMP = "/sdcard/solsadex/temp.png";
  /**
   * Slot indexes 0 and 1 in the tests map to these two views.
   */
  private static final int[] SLOTS = {R.id.first_image, R.id.first_image2};
  private Activity_SendMessage activity;

  @Before
  public void setUp() {
    Phone.useSdcard();
  }

  private void open(String type) {
    // setup drives the activity through create, start and resume, so the slot click handlers are
    // in place.
    activity = Robolectric.buildActivity(Activity_SendMessage.class, new Intent().putExtra("type", type)).setup().get();
  }

  private Intent tap(int slot) {
    activity.findViewById(SLOTS[slot]).performClick();
    return shadowOf(activity).getNextStartedActivity();
  }

  private void assertShown(int slot) {
    assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(SLOTS[slot])).getDrawable()).getBitmap());
  }

  @Test
  public void pickedPicturesAreCroppedShownSavedAndSent() throws Exception {
    open("pickup");
    for (int slot = 0; slot < 2; slot++) {
      Intent pick = tap(slot);
      assertEquals(Intent.ACTION_PICK, pick.getAction());
      shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
          new Intent().setData(Uri.parse("content://media/external/images/media/3")));
      Intent crop = shadowOf(activity).getNextStartedActivity();
      assertEquals("com.android.camera.action.CROP", crop.getAction());
      // The crop asks for 640 by 359 pixels, and the fake cropped picture is written at that same
      // size.
      assertEquals(640, crop.getIntExtra("outputX", 0));
      assertEquals(359, crop.getIntExtra("outputY", 0));
      assertEquals(Uri.parse("file://" + TEMP), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
      // A different colour per slot makes the two files differ.
      Phone.picture(TEMP, 640, 359, slot == 0 ? Color.RED : Color.BLUE);
      shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
      assertShown(slot);
    }
    ((EditText) activity.findViewById(R.id.editText1)).setText("two of mine");
    try (LocalServer server = new LocalServer("ok")) {
      activity.findViewById(R.id.btn_send).performClick();
      LocalServer.Request request = server.takeUpload("/upload/image", "two of mine", "image");
      // Both file parts must be named with 17 digits plus .png, so the uploaded files are renamed
      // rather than sent as temp.png.
      assertEquals(2, Pattern.compile("filename=\"\\d{17}\\.png\"").matcher(request.body()).results().count());
      Phone.waitFor(activity::isFinishing);
      assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }
  }

  /** The phone's media store decodes the picture itself, where Robolectric's gives a blank one. */
  @Implements(MediaStore.Images.Media.class)
  public static class FileBitmaps {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
      // Decodes straight from the URI's path, so only file URIs work with this shadow.
      return BitmapFactory.decodeFile(uri.getPath());
    }
  }

  @Test
  @Config(shadows = FileBitmaps.class)
  public void aLargeCameraPictureIsShown() throws Exception {
    open("takephoto");
    Phone.mediaStore(null);
    Intent camera = tap(0);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The capture is expected to target TEMP, as recorded in Phone.scanned.
    assertEquals(TEMP, Phone.scanned);
    Bitmap checks = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888); // over 200 KB even as JPEG at quality 0
    // Pixel i lies in row i/2000 and column i%2000. Because 2000 is even, the column's parity
    // equals i%2, which yields a one-pixel checkerboard. For example, i=2001 is row 1, column 1,
    // and is white.
    checks.setPixels(IntStream.range(0, 3000000).map(i -> i / 2000 % 2 == i % 2 ? Color.WHITE : Color.BLACK).toArray(),
        0, 2000, 0, 0, 2000, 1500);
    try (FileOutputStream out = new FileOutputStream(TEMP)) {
      checks.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The activity has to load this large file; the test checks only that a bitmap ends up in slot
    // 0.
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    assertShown(0);
  }

  @Test
  public void aFailedUploadIsReportedAndTheRetrySendsTheFourShownPictures() throws Exception {
    open("takephoto");
    Phone.mediaStore(null);
    // Five pictures are taken through slot 0, yet the retried upload must contain exactly four
    // file parts.
    for (int picture = 0; picture < 5; picture++) {
      Intent camera = tap(0);
      Phone.picture(TEMP);
      shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }
    // No LocalServer is running yet, so this first send has to fail.
    activity.findViewById(R.id.btn_send).performClick();
    Phone.waitFor(() -> "上传失败,请检查网络重试".equals(ShadowToast.getTextOfLatestToast()));
    // The latest dialog must be closed once the failure is reported.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    try (LocalServer server = new LocalServer("ok")) {
      activity.findViewById(R.id.btn_send).performClick();
      // Splitting on filename= gives one more piece than there are matches, hence the minus one:
      // four parts give five pieces. The text is empty because nothing was typed.
      assertEquals(4, server.takeUpload("/upload/image", "", "image").body().split("filename=").length - 1);
    }
  }
}
