/*
 * Base for settings screens bound to a SettingsBase store. show subscribes bindState to store
 * changes before adding the fragment, and it must run before the view is created, because
 * onCreateView reads store. onCreateView wires the reset button, then calls bindViews and a first
 * bindState; onBeforeDismiss unsubscribes and hides the keyboard.
 */
package app.locationtracker.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vvv.locationtracker.R;
import app.locationtracker.prefs.SettingsBase;
import vvv.locationtracker.util.AppUtils;

public abstract class BaseSettingsFragment extends BaseToolbarFragment {
  private SettingsBase store;
  private SettingsBase.SettingsListener subscription;

  void show(FragmentActivity fm, int layoutId, int titleRes, SettingsBase store) {
    this.store = store;
    subscription = store.addListener(this::bindState);
    super.show(fm, layoutId, titleRes);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.inflateContent(inflater, container, savedInstanceState);
    rootView.findViewById(R.id.resetToDefault).setOnClickListener(v -> store.resetSettings());
    bindViews(rootView);
    bindState(store);
    return rootView;
  }

  @Override
  void onBeforeDismiss() {
    // Without this step the store would keep calling bindState on a dismissed fragment's views.
    store.removeListener(subscription);
    AppUtils.hideKeyboard(getContext(), rootView);
  }

  abstract void bindState(SettingsBase store);
  abstract void bindViews(View root);
}
