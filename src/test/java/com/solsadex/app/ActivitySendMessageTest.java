package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySendMessageTest {
  private static final String TEMP = "/sdcard/solsadex/temp.png";
  private static final int[] SLOTS = {R.id.first_image, R.id.first_image2};
  private Activity_SendMessage activity;

  @Before
  public void setUp() {
    Phone.useSdcard();
  }

  private void open(String type) {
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
      Thread.sleep(slot * 1100); // saved pictures are named by the second
      Intent pick = tap(slot);
      assertEquals(Intent.ACTION_PICK, pick.getAction());
      shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
          new Intent().setData(Uri.parse("content://media/external/images/media/3")));
      Intent crop = shadowOf(activity).getNextStartedActivity();
      assertEquals("com.android.camera.action.CROP", crop.getAction());
      assertEquals(640, crop.getIntExtra("outputX", 0));
      assertEquals(359, crop.getIntExtra("outputY", 0));
      assertEquals(Uri.parse("file://" + TEMP), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
      Phone.picture(TEMP, 640, 359, slot == 0 ? Color.RED : Color.BLUE);
      shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
      assertShown(slot);
    }
    ((EditText) activity.findViewById(R.id.editText1)).setText("two of mine");
    try (LocalServer server = new LocalServer("ok")) {
      activity.findViewById(R.id.btn_send).performClick();
      LocalServer.Request request = server.takeUpload("/upload/image", "two of mine", "image");
      assertEquals(2, Pattern.compile("filename=\"\\d{14}\\.png\"").matcher(request.body()).results().count());
      Phone.waitFor(activity::isFinishing);
      assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void cameraPictureIsShown() throws Exception {
    open("takephoto");
    Phone.mediaStore(null);
    Intent camera = tap(0);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    assertEquals(TEMP, Phone.scanned);
    Phone.picture(TEMP);
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    assertShown(0);
  }
}
