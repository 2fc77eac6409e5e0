/*
 * Robolectric tests of the launcher menu. The click helper taps a button and returns the next
 * intent the activity started. The tests check which screen each button opens and with which type
 * extra, and that cancel finishes the activity.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityPaiDialogTest {
  /**
   * Each test gets a fresh activity, because JUnit creates a new test instance for every test
   * method.
   */
  private final Activity_PaiDialog activity = Robolectric.setupActivity(Activity_PaiDialog.class);

  private Intent click(int id) {
    activity.findViewById(id).performClick();
    // getNextStartedActivity consumes the intent, so each click sees only the start it caused. It
    // returns null when the tap started nothing.
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void buttonsOpenTheirScreens() {
    Intent take = click(R.id.btn_takephoto);
    assertEquals(Activity_SendMessage_ThreeLine.class.getName(), take.getComponent().getClassName());
    assertEquals("takephoto", take.getStringExtra("type"));
    Intent pick = click(R.id.btn_pickphoto);
    assertEquals(Activity_SendMessage_ThreeLine.class.getName(), pick.getComponent().getClassName());
    assertEquals("pickup", pick.getStringExtra("type"));
    assertEquals(Activity_VideoRecord.class.getName(), click(R.id.btn_video).getComponent().getClassName());
  }

  @Test
  public void cancelFinishes() {
    click(R.id.btn_cancel);
    assertTrue(activity.isFinishing());
  }
}
