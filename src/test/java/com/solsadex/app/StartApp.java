/*
 * It resolves the launcher activity through the package manager, launches it with setup, and
 * prints the text of each shown TextView by walking the window's view tree depth-first. It asserts
 * nothing and fails only if no launcher activity resolves or the launch throws.
 */
package com.solsadex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part of the app's start: opens the manifest's launcher activity and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Gives null when no activity matches, which makes the next line throw.
    ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
    Activity activity = Robolectric.buildActivity(
        Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
    System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
    print(activity.getWindow().getDecorView());
  }

  private static void print(View view) {
    // isShown also needs every ancestor to be visible. Buttons and text fields are TextViews too,
    // so their text is printed, and a TextView that is not shown is skipped, not descended into.
    if (view instanceof TextView text && view.isShown()) {
      System.out.println("  [" + text.getText() + "]");
    } else if (view instanceof ViewGroup group) {
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i));
      }
    }
  }
}
