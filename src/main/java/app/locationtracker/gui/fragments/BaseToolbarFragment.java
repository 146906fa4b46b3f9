/*
 * Shows a fragment over the activity content with a titled toolbar, and closes it along a single
 * dismiss path. show records the layout and title, commits an animated add, and registers dismiss
 * as a back action on the host, which must implement Converter. Subclasses call inflateContent
 * from onCreateView; both toolbar navigation and the registered back action lead to dismiss.
 */
package app.locationtracker.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Completion;
import vvv.locationtracker.listener.Converter;

public abstract class BaseToolbarFragment extends Fragment {
  View rootView;
  private Completion backHandle;
  private int layoutId;
  private int titleRes;

  void show(FragmentActivity fm, int layoutId, int titleRes) {
    this.layoutId = layoutId;
    this.titleRes = titleRes;
    FragmentTransaction ft = fm.getSupportFragmentManager().beginTransaction();
    int enter = R.anim.fragment_show;
    int exit = R.anim.fragment_hide;
    int popEnter = R.anim.fragment_show;
    int popExit = R.anim.fragment_hide;
    ft.setCustomAnimations(enter, exit, popEnter, popExit);
    // Adding to android.R.id.content covers the activity's content area, and addToBackStack lets
    // popBackStack in dismiss reverse this transaction with the pop animations.
    ft
      .add(android.R.id.content, this)
      .addToBackStack(null)
      .commit();
    // register dismiss with the host activity; the handle is released in dismiss()
    backHandle = ((Converter)fm).registerBackAction(this::dismiss);
  }

  void inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(layoutId, container, false);
    Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolBar);
    if (toolbar != null) {
      toolbar.setTitle(titleRes);
      toolbar.setNavigationOnClickListener(this::onHomePressed);
    }
  }

  private void onHomePressed(View v) { dismiss(); }

  /**
   * Runs subclass cleanup first, then releases the back-action handle and pops the back stack;
   * getActivity must still return the host here, because its result is cast and dereferenced.
   */
  private void dismiss() {
    onBeforeDismiss();
    FragmentActivity fm = getActivity();
    ((Converter)fm).unregisterBackAction(backHandle);
    fm.getSupportFragmentManager().popBackStack();
  }

  abstract void onBeforeDismiss();
}
