/*
 * Edits how locations are received: active mode, which providers are used, which sources are
 * filtered, and the time, distance and accuracy thresholds. Switches and their companion views
 * write on click. The three number fields share one editor-action handler that routes by the field
 * that fired. bindState refreshes every control and lets the provider switches be used only in
 * active mode.
 */
package app.locationtracker.gui.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import vvv.locationtracker.R;
import app.locationtracker.prefs.ReceiverSettings;
import app.locationtracker.prefs.SettingsBase;

/**
 * Edits ReceiverSettings. Switches and their rows write to the settings, and bindState copies the
 * stored values back into the controls.
 */
public class ReceiverSettingsFragment extends BaseSettingsFragment {
  private ReceiverSettings settings;
  private SwitchCompat activeMode;
  private SwitchCompat gpsProvider;
  private SwitchCompat networkProvider;
  /**
   * Companion views are kept as fields because bindState turns their clickability on and off along
   * with the provider switches.
   */
  private View gpsProviderRow;
  private View networkProviderRow;
  private SwitchCompat filterGps;
  private SwitchCompat filterWifi;
  private SwitchCompat filterGsm;
  private EditText filterTimeInput;
  private EditText filterDistanceInput;
  private EditText filterAccuracyInput;

  public void show(FragmentActivity fm, ReceiverSettings settings) {
    this.settings = settings;
    super.show(fm, R.layout.fragment_receiver_settings, R.string.rsdTitle, settings);
  }

  @Override
  void bindViews(View v) {
    activeMode = (SwitchCompat)v.findViewById(R.id.rsdActiveMode);
    gpsProvider = (SwitchCompat)v.findViewById(R.id.rsdProviderGPS);
    gpsProviderRow = v.findViewById(R.id.rsdProviderGPS_);
    networkProvider = (SwitchCompat)v.findViewById(R.id.rsdProviderNetwork);
    networkProviderRow = v.findViewById(R.id.rsdProviderNetwork_);
    filterGps = (SwitchCompat)v.findViewById(R.id.rsdFilterGPS);
    filterWifi = (SwitchCompat)v.findViewById(R.id.rsdFilterWiFi);
    filterGsm = (SwitchCompat)v.findViewById(R.id.rsdFilterGSM);
    filterTimeInput = (EditText)v.findViewById(R.id.rsdFilterTime);
    filterDistanceInput = (EditText)v.findViewById(R.id.rsdFilterDistance);
    filterAccuracyInput = (EditText)v.findViewById(R.id.rsdFilterAccuracy);
    // Each switch writes its own new state, and its companion view writes the opposite of the
    // switch's current state, since tapping the companion does not flip the switch first.
    activeMode.setOnClickListener(v_ -> settings.setActiveMode(activeMode.isChecked()));
    v.findViewById(R.id.rsdActiveMode_).setOnClickListener(v_ -> settings.setActiveMode(!activeMode.isChecked()));
    gpsProvider.setOnClickListener(v_ -> settings.setProviderGPS(gpsProvider.isChecked()));
    gpsProviderRow.setOnClickListener(v_ -> settings.setProviderGPS(!gpsProvider.isChecked()));
    networkProvider.setOnClickListener(v_ -> settings.setProviderNetwork(networkProvider.isChecked()));
    networkProviderRow.setOnClickListener(v_ -> settings.setProviderNetwork(!networkProvider.isChecked()));
    filterGps.setOnClickListener(v_ -> settings.setFilterGPS(filterGps.isChecked()));
    v.findViewById(R.id.rsdFilterGPS_).setOnClickListener(v_ -> settings.setFilterGPS(!filterGps.isChecked()));
    filterWifi.setOnClickListener(v_ -> settings.setFilterWiFi(filterWifi.isChecked()));
    v.findViewById(R.id.rsdFilterWiFi_).setOnClickListener(v_ -> settings.setFilterWiFi(!filterWifi.isChecked()));
    filterGsm.setOnClickListener(v_ -> settings.setFilterGSM(filterGsm.isChecked()));
    v.findViewById(R.id.rsdFilterGSM_).setOnClickListener(v_ -> settings.setFilterGSM(!filterGsm.isChecked()));
    // One handler serves all three fields and tells them apart by reference.
    filterTimeInput.setOnEditorActionListener(this::onFilterEditorAction);
    filterDistanceInput.setOnEditorActionListener(this::onFilterEditorAction);
    filterAccuracyInput.setOnEditorActionListener(this::onFilterEditorAction);
  }

  /**
   * The store argument is the same object as settings and goes unused. The number fields are
   * rewritten on every store change, so text not yet confirmed by an editor action is replaced.
   */
  @Override
  void bindState(SettingsBase store) {
    activeMode.setChecked(settings.getActiveMode());
    gpsProvider.setChecked(settings.getProviderGPS());
    networkProvider.setChecked(settings.getProviderNetwork());
    filterGps.setChecked(settings.getFilterGPS());
    filterWifi.setChecked(settings.getFilterWiFi());
    filterGsm.setChecked(settings.getFilterGSM());
    filterTimeInput.setText(String.valueOf(settings.getFilterTimeSeconds()));
    filterDistanceInput.setText(String.valueOf(settings.getFilterDistanceMeters()));
    filterAccuracyInput.setText(String.valueOf(settings.getFilterAccuracyMeters()));
    // provider switches are only editable in active mode
    boolean enable = activeMode.isChecked();
    gpsProvider.setEnabled(enable);
    gpsProviderRow.setClickable(enable);
    networkProvider.setEnabled(enable);
    networkProviderRow.setClickable(enable);
  }

  /**
   * Parses the field that fired, and text that fails to parse stays at -1. A value of 0 or more
   * goes to that field's setter, so "30" in the time field calls setFilterTimeSeconds(30); a
   * negative or unparsable value marks the field with an error and saves nothing. Returning false
   * lets the default action handling run.
   */
  private boolean onFilterEditorAction(TextView v, int actionId, KeyEvent event) {
    int val = -1;
    try {
      val = Integer.valueOf(v.getText().toString());
    } catch (Exception err) {
    }
    if (val >= 0) {
      if (v == filterTimeInput)
        settings.setFilterTimeSeconds(val);
      else if (v == filterDistanceInput)
        settings.setFilterDistanceMeters(val);
      else if (v == filterAccuracyInput)
        settings.setFilterAccuracyMeters(val);
    } else {
      v.setError(getString(R.string.rsdIntegerError));
    }
    return false;
  }

}
