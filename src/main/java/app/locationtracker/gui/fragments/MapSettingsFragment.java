/*
 * Edits map display and routing options held in a MapSettings object. bindViews looks up every
 * control and attaches listeners that write a value straight to the settings, without touching the
 * controls themselves. What the controls show comes only from bindState, which the base class runs
 * once after bindViews and again whenever the store reports a change. Each choice group maps its
 * radio buttons to fixed integer codes, and each switch also has a companion view that sets the
 * opposite of the switch's current state.
 */
package app.locationtracker.gui.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import vvv.locationtracker.R;
import app.locationtracker.prefs.MapSettings;
import app.locationtracker.prefs.SettingsBase;

public class MapSettingsFragment extends BaseSettingsFragment {
  private AppCompatRadioButton routePedestrian;
  private AppCompatRadioButton mainMenuTopStart;
  private AppCompatRadioButton mainMenuTopEnd;
  private AppCompatRadioButton mainMenuBottomStart;
  private AppCompatRadioButton mainMenuBottomEnd;
  private AppCompatRadioButton quickMenuTopStart;
  private AppCompatRadioButton quickMenuTopEnd;
  private AppCompatRadioButton quickMenuBottomStart;
  private AppCompatRadioButton quickMenuBottomEnd;
  private AppCompatRadioButton quickMenuVertical;
  private AppCompatRadioButton quickMenuHorizontal;
  private AppCompatImageView userMarkerImage;
  private SwitchCompat fixUserInCenter;
  private SwitchCompat rotateByBearing;
  private SwitchCompat autoHideQuickMenu;
  private SwitchCompat showZoomControls;
  private SwitchCompat showCompass;
  private SwitchCompat showTail;
  /**
   * Same object the base class holds as store, kept here with its own type so the typed getters
   * and setters can be called.
   */
  private MapSettings settings;
  private AppCompatRadioButton mapTypeNormal;
  private AppCompatRadioButton mapTypeSatellite;
  private AppCompatRadioButton mapTypeTerrain;
  private AppCompatRadioButton mapTypeHybrid;
  private AppCompatRadioButton routeAutomobile;
  private AppCompatRadioButton routeBus;
  private AppCompatRadioButton routeBicycle;

  /**
   * Stores the settings before the base show adds the fragment, because bindViews and bindState
   * read this field once the view is created.
   */
  public void show(FragmentActivity fm, MapSettings settings) {
    this.settings = settings;
    super.show(fm, R.layout.fragment_map_settings, R.string.msdTitle, settings);
  }

  /**
   * Must run before bindState, which dereferences every field assigned here; an id missing from
   * the layout leaves its field null and fails at the first listener or setChecked call.
   */
  @Override
  void bindViews(View v) {
    mapTypeNormal = (AppCompatRadioButton)v.findViewById(R.id.msdMapTypeNormal);
    mapTypeSatellite = (AppCompatRadioButton)v.findViewById(R.id.msdMapTypeSatellite);
    mapTypeTerrain = (AppCompatRadioButton)v.findViewById(R.id.msdMapTypeTerrain);
    mapTypeHybrid = (AppCompatRadioButton)v.findViewById(R.id.msdMapTypeHybrid);
    routeAutomobile = (AppCompatRadioButton)v.findViewById(R.id.msdRouteTypeAutomobile);
    routeBus = (AppCompatRadioButton)v.findViewById(R.id.msdRouteTypeBus);
    routeBicycle = (AppCompatRadioButton)v.findViewById(R.id.msdRouteTypeBicycle);
    routePedestrian = (AppCompatRadioButton)v.findViewById(R.id.msdRouteTypePedestrian);
    userMarkerImage = (AppCompatImageView)v.findViewById(R.id.msdUserMarkerImage);
    fixUserInCenter = (SwitchCompat)v.findViewById(R.id.msdFixUserInCenter);
    rotateByBearing = (SwitchCompat)v.findViewById(R.id.msdRotateMapByBearing);
    mainMenuTopStart = (AppCompatRadioButton)v.findViewById(R.id.msdMainMenuPositionTopStart);
    mainMenuTopEnd = (AppCompatRadioButton)v.findViewById(R.id.msdMainMenuPositionTopEnd);
    mainMenuBottomStart = (AppCompatRadioButton)v.findViewById(R.id.msdMainMenuPositionBottomStart);
    mainMenuBottomEnd = (AppCompatRadioButton)v.findViewById(R.id.msdMainMenuPositionBottomEnd);
    quickMenuTopStart = (AppCompatRadioButton)v.findViewById(R.id.msdQuickMenuPositionTopStart);
    quickMenuTopEnd = (AppCompatRadioButton)v.findViewById(R.id.msdQuickMenuPositionTopEnd);
    quickMenuBottomStart = (AppCompatRadioButton)v.findViewById(R.id.msdQuickMenuPositionBottomStart);
    quickMenuBottomEnd = (AppCompatRadioButton)v.findViewById(R.id.msdQuickMenuPositionBottomEnd);
    quickMenuVertical = (AppCompatRadioButton)v.findViewById(R.id.msdQuickMenuOrientationVertical);
    quickMenuHorizontal = (AppCompatRadioButton)v.findViewById(R.id.msdQuickMenuOrientationHorizontal);
    autoHideQuickMenu = (SwitchCompat)v.findViewById(R.id.msdAutoHideQuickMenu);
    showZoomControls = (SwitchCompat)v.findViewById(R.id.msdShowZoomControls);
    showCompass = (SwitchCompat)v.findViewById(R.id.msdShowCompass);
    showTail = (SwitchCompat)v.findViewById(R.id.msdShowTail);
    // Map type codes are normal 1, satellite 2, terrain 3 and hybrid 4; bindState checks each
    // button by comparing the stored value against the same numbers.
    mapTypeNormal.setOnClickListener(v_ -> settings.setMapType(1));
    mapTypeSatellite.setOnClickListener(v_ -> settings.setMapType(2));
    mapTypeTerrain.setOnClickListener(v_ -> settings.setMapType(3));
    mapTypeHybrid.setOnClickListener(v_ -> settings.setMapType(4));
    // Route types: 1 automobile, 2 bus, 34 bicycle, 4 pedestrian.
    routeAutomobile.setOnClickListener(v_ -> settings.setRouteType(1));
    routeBus.setOnClickListener(v_ -> settings.setRouteType(2));
    routeBicycle.setOnClickListener(v_ -> settings.setRouteType(34));
    routePedestrian.setOnClickListener(v_ -> settings.setRouteType(4));
    // The view whose id ends in an underscore, not userMarkerImage itself, takes the click that
    // advances the marker.
    v.findViewById(R.id.msdUserMarkerImage_).setOnClickListener(this::cycleUserMarker);
    // A switch has already flipped itself when its click listener runs, so it writes isChecked()
    // as is, while its companion view does not flip the switch and writes the negation; tapping
    // the companion with the switch off stores true, and bindState then turns the switch on.
    fixUserInCenter.setOnClickListener(v_ -> settings.setFixUserInCenter(fixUserInCenter.isChecked()));
    v.findViewById(R.id.msdFixUserInCenter_).setOnClickListener(v_ -> settings.setFixUserInCenter(!fixUserInCenter.isChecked()));
    rotateByBearing.setOnClickListener(v_ -> settings.setRotateMapByBearing(rotateByBearing.isChecked()));
    v.findViewById(R.id.msdRotateMapByBearing_).setOnClickListener(v_ -> settings.setRotateMapByBearing(!rotateByBearing.isChecked()));
    // Menu position codes are top start 1, top end 2, bottom start 3 and bottom end 4, and the
    // main and quick menus use the same codes.
    mainMenuTopStart.setOnClickListener(v_ -> settings.setMainMenuPosition(1));
    mainMenuTopEnd.setOnClickListener(v_ -> settings.setMainMenuPosition(2));
    mainMenuBottomStart.setOnClickListener(v_ -> settings.setMainMenuPosition(3));
    mainMenuBottomEnd.setOnClickListener(v_ -> settings.setMainMenuPosition(4));
    quickMenuTopStart.setOnClickListener(v_ -> settings.setQuickMenuPosition(1));
    quickMenuTopEnd.setOnClickListener(v_ -> settings.setQuickMenuPosition(2));
    quickMenuBottomStart.setOnClickListener(v_ -> settings.setQuickMenuPosition(3));
    quickMenuBottomEnd.setOnClickListener(v_ -> settings.setQuickMenuPosition(4));
    // Quick menu orientation codes are vertical 1 and horizontal 2.
    quickMenuVertical.setOnClickListener(v_ -> settings.setQuickMenuOrientation(1));
    quickMenuHorizontal.setOnClickListener(v_ -> settings.setQuickMenuOrientation(2));
    autoHideQuickMenu.setOnClickListener(v_ -> settings.setAutoHideQuickMenu(autoHideQuickMenu.isChecked()));
    v.findViewById(R.id.msdAutoHideQuickMenu_).setOnClickListener(v_ -> settings.setAutoHideQuickMenu(!autoHideQuickMenu.isChecked()));
    showZoomControls.setOnClickListener(v_ -> settings.setShowZoomControls(showZoomControls.isChecked()));
    v.findViewById(R.id.msdShowZoomControls_).setOnClickListener(v_ -> settings.setShowZoomControls(!showZoomControls.isChecked()));
    showCompass.setOnClickListener(v_ -> settings.setShowCompass(showCompass.isChecked()));
    v.findViewById(R.id.msdShowCompass_).setOnClickListener(v_ -> settings.setShowCompass(!showCompass.isChecked()));
    showTail.setOnClickListener(v_ -> settings.setShowTail(showTail.isChecked()));
    v.findViewById(R.id.msdShowTail_).setOnClickListener(v_ -> settings.setShowTail(!showTail.isChecked()));
  }

  /**
   * Ignores the store argument and reads through settings, which is the same object. Each radio
   * button is checked only when the stored code equals its own, so a code outside a group's values
   * leaves every button in that group unchecked.
   */
  @Override
  void bindState(SettingsBase store) {
    mapTypeNormal.setChecked(settings.getMapType() == 1);
    mapTypeSatellite.setChecked(settings.getMapType() == 2);
    mapTypeTerrain.setChecked(settings.getMapType() == 3);
    mapTypeHybrid.setChecked(settings.getMapType() == 4);
    routePedestrian.setChecked(settings.getRouteType() == 4);
    routeAutomobile.setChecked(settings.getRouteType() == 1);
    routeBus.setChecked(settings.getRouteType() == 2);
    routeBicycle.setChecked(settings.getRouteType() == 34);
    // Only indices 0 to 2 have an image; any other index leaves the previously shown image in
    // place.
    int markerIndex = settings.getUserMarkerImageIndex();
    if (markerIndex == 0)
      userMarkerImage.setImageResource(R.drawable.ic_marker_user0);
    else if (markerIndex == 1)
      userMarkerImage.setImageResource(R.drawable.ic_marker_user1);
    else if (markerIndex == 2)
      userMarkerImage.setImageResource(R.drawable.ic_marker_user2);
    // Switches mirror the stored flags directly; calling setChecked from code does not fire the
    // click listeners set in bindViews, so redrawing writes nothing back to the settings.
    fixUserInCenter.setChecked(settings.getFixUserInCenter());
    rotateByBearing.setChecked(settings.getRotateMapByBearing());
    mainMenuTopStart.setChecked(settings.getMainMenuPosition() == 1);
    mainMenuTopEnd.setChecked(settings.getMainMenuPosition() == 2);
    mainMenuBottomStart.setChecked(settings.getMainMenuPosition() == 3);
    mainMenuBottomEnd.setChecked(settings.getMainMenuPosition() == 4);
    quickMenuTopStart.setChecked(settings.getQuickMenuPosition() == 1);
    quickMenuTopEnd.setChecked(settings.getQuickMenuPosition() == 2);
    quickMenuBottomStart.setChecked(settings.getQuickMenuPosition() == 3);
    quickMenuBottomEnd.setChecked(settings.getQuickMenuPosition() == 4);
    quickMenuVertical.setChecked(settings.getQuickMenuOrientation() == 1);
    quickMenuHorizontal.setChecked(settings.getQuickMenuOrientation() == 2);
    autoHideQuickMenu.setChecked(settings.getAutoHideQuickMenu());
    showZoomControls.setChecked(settings.getShowZoomControls());
    showCompass.setChecked(settings.getShowCompass());
    showTail.setChecked(settings.getShowTail());
  }

  // steps through the three marker images, wrapping back to the first
  private void cycleUserMarker(View v) {
    // Example: index 2 becomes 3, which is past the last image and wraps to 0, while index 0
    // becomes 1. The image view is not changed here, only in bindState.
    int index = settings.getUserMarkerImageIndex() + 1;
    if (index > 2)
      index = 0;
    settings.setUserMarkerImageIndex(index);
  }
}
