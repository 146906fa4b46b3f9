/*
 * Click listener that sends every click, with the clicked view, to the main activity's help menu;
 * the static factory is the only way to build one.
 */
package app.locationtracker.gui.activities;

import android.view.View;

final class MainActionClickListener implements View.OnClickListener {
  private final MainActivity activity;
  
  private MainActionClickListener(MainActivity activity) {
    this.activity = activity;
  }
  
  static View.OnClickListener create(MainActivity activity) {
    return new MainActionClickListener(activity);
  }
  
  @Override
  public void onClick(View view) {
    activity.showHelpMenu(view);
  }
}
