/*
 * Checks that Activity_ShowPic loads the picture named by its path extra, scaled down to fit the
 * screen width.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityShowPicTest {
  @Test
  public void showsThePictureDownsampledToTheScreen() throws Exception {
    Phone.useSdcard();
    Phone.picture("/sdcard/solsadex/big.png", 1000, 1000, Color.GREEN);
    Activity_ShowPic activity = Robolectric.buildActivity(Activity_ShowPic.class,
        new Intent().putExtra("path", "/sdcard/solsadex/big.png")).setup().get();
    Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_pic)).getDrawable()).getBitmap();
    int screen = activity.getWindowManager().getDefaultDisplay().getWidth();
    // The expected width is 1000 divided by ceil(1000/screen width), rounded down to a power of
    // two by highestOneBit. For a 480 px screen, ceil(2.08)=3 rounds down to 2, so the picture is
    // shown 500 px wide.
    assertEquals(1000 / Integer.highestOneBit((int) Math.ceil(1000f / screen)), shown.getWidth());
  }
}
