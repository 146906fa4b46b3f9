/*
 * Click listener that passes each click, with its view, to the main activity's closeApp; the
 * private constructor leaves create as the only way to build one.
 */
package app.locationtracker.gui.activities;

import android.view.View;

final class MainSecondaryClickListener implements View.OnClickListener {
  private final MainActivity activity;
  
  private MainSecondaryClickListener(MainActivity activity) {
    this.activity = activity;
  }
  
  static View.OnClickListener create(MainActivity activity) {
    return new MainSecondaryClickListener(activity);
  }
  
  @Override
  public void onClick(View v) {
    activity.closeApp(v);
  }
  
}
