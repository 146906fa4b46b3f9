/*
 * Edits general program options: location at startup and finish, keeping the screen on, the chosen
 * navigator app, search history length and banner position. Switches and radio buttons write on
 * click, the history size is written when the field's editor action fires, and the navigator is
 * chosen through an app picker started for a result.
 */
package app.locationtracker.gui.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import vvv.locationtracker.R;
import app.locationtracker.prefs.ProgramSettings;
import app.locationtracker.prefs.SettingsBase;
import vvv.locationtracker.util.AppUtils;

/**
 * Edits ProgramSettings. Every control writes straight to the settings, and bindState copies the
 * stored values back into the controls.
 */
public class ProgramSettingsFragment extends BaseSettingsFragment {
  private ProgramSettings settings;
  private SwitchCompat locationOnAtStart;
  private SwitchCompat locationOffAtFinish;
  private SwitchCompat keepScreenOn;
  private TextView navigatorLabel;
  private EditText searchHistorySize;
  private AppCompatRadioButton bannerTop;
  private AppCompatRadioButton bannerBottom;

  /**
   * The settings must be stored before the base show, so that the view callbacks find them.
   */
  public void show(FragmentActivity fm, ProgramSettings settings) {
    this.settings = settings;
    super.show(fm, R.layout.fragment_program_settings, R.string.psdTitle, settings);
  }

  @Override
  void bindViews(View v) {
    locationOnAtStart = (SwitchCompat)v.findViewById(R.id.psdLocationOnAtStart);
    locationOffAtFinish = (SwitchCompat)v.findViewById(R.id.psdLocationOffAtFinish);
    keepScreenOn = (SwitchCompat)v.findViewById(R.id.psdKeepScreenOn);
    navigatorLabel = (TextView)v.findViewById(R.id.psdSelectNavigator);
    searchHistorySize = (EditText)v.findViewById(R.id.psdSearchHistorySize);
    bannerTop = (AppCompatRadioButton)v.findViewById(R.id.psdBannerPositionTop);
    bannerBottom = (AppCompatRadioButton)v.findViewById(R.id.psdBannerPositionBottom);
    locationOnAtStart.setOnClickListener(v_ -> settings.setLocationOnAtStart(locationOnAtStart.isChecked()));
    v.findViewById(R.id.psdLocationOnAtStart_).setOnClickListener(v_ -> settings.setLocationOnAtStart(!locationOnAtStart.isChecked()));
    locationOffAtFinish.setOnClickListener(v_ -> settings.setLocationOffAtFinish(locationOffAtFinish.isChecked()));
    v.findViewById(R.id.psdLocationOffAtFinish_).setOnClickListener(v_ -> settings.setLocationOffAtFinish(!locationOffAtFinish.isChecked()));
    keepScreenOn.setOnClickListener(v_ -> settings.setKeepScreenOn(keepScreenOn.isChecked()));
    v.findViewById(R.id.psdKeepScreenOn_).setOnClickListener(v_ -> settings.setKeepScreenOn(!keepScreenOn.isChecked()));
    v.findViewById(R.id.psdSelectNavigator_).setOnClickListener(this::pickNavigator);
    // The history size is saved only when an editor action fires on the field, not on each
    // keystroke.
    searchHistorySize.setOnEditorActionListener(this::onSearchHistoryAction);
    // Banner position codes are top 1 and bottom 2, matched by the checks in bindState.
    bannerTop.setOnClickListener(v_ -> settings.setBannerPosition(1));
    bannerBottom.setOnClickListener(v_ -> settings.setBannerPosition(2));
  }

  @Override
  void bindState(SettingsBase store) {
    locationOnAtStart.setChecked(settings.getLocationOnAtStart());
    locationOffAtFinish.setChecked(settings.getLocationOffAtFinish());
    keepScreenOn.setChecked(settings.getKeepScreenOn());
    // An empty navigator value shows the prompt text; otherwise the stored navigator name is
    // shown.
    if (settings.getProgramNavigator().length() == 0) {
      navigatorLabel.setText(R.string.psdSelectNavigator);
    } else {
      navigatorLabel.setText(settings.getProgramNavigatorName());
    }
    // Rewritten on every store change, which replaces any typed text not yet confirmed by an
    // editor action.
    searchHistorySize.setText(String.valueOf(settings.getSearchHistorySize()));
    bannerTop.setChecked(settings.getBannerPosition() == 1);
    bannerBottom.setChecked(settings.getBannerPosition() == 2);
  }

  /**
   * Parses the field as an integer, and text that fails to parse keeps the -1 default. For
   * example, "12" saves 12, while "abc" or "-3" marks the field with an error and saves nothing.
   * Returning false leaves the action to the platform's default handling.
   */
  private boolean onSearchHistoryAction(TextView v, int actionId, KeyEvent event) {
    int size = -1;
    try {
      size = Integer.valueOf(searchHistorySize.getText().toString());
    } catch (Exception err) {
    }
    if (size >= 0) {
      settings.setSearchHistorySize(size);
    } else {
      searchHistorySize.setError(getString(R.string.psdSearchHistorySizeError));
    }
    return false;
  }

  private void pickNavigator(View v) {
    // Request code 1 ties the picker result to the check in onActivityResult.
    startActivityForResult(AppUtils.pickAppIntent(getString(R.string.psdSelectNavigatorTitle)),1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) {
      // A null result leaves the navigator unchanged; otherwise entries 0 and 1 are passed
      // together to setProgramNavigator.
      String[] app = AppUtils.resolveApp(getActivity(), resultCode, data);
      if (app != null)
        settings.setProgramNavigator(app[0], app[1]);
    }
  }

}
