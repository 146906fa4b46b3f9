/*
 * Shared base for full-screen lists whose items come from one of three groups picked in a filter
 * menu. initialize loads the items, adds the fragment over the activity content and hooks the back
 * action. The subclass's onCreateView then calls createView to build the toolbar, the list and the
 * swipe handling. closeFragment undoes the back registration and pops the fragment.
 */
package vvv.locationtracker.gui.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Completion;
import vvv.locationtracker.listener.Converter;
import app.locationtracker.gui.popup.IntMenuPopup;
import vvv.locationtracker.util.AppUtils;

public abstract class BaseListFragment<T> extends Fragment {

    /**
     * Token returned by registerBackAction and handed back to unregisterBackAction in
     * closeFragment.
     */
    private Completion unsubscriber;
    private int layoutId;
    private int titleId;
    private Button filterButton;

    /**
     * The same list instance is used for the fragment's whole life, because the adapter keeps this
     * reference; reloads and removals change it in place rather than replacing it.
     */
    ArrayList<T> items;
    // 0 - current, 1 - archive, 2 - basket
    int filterMode = 0;
    boolean isRtl = false;
    SwipeCallback touchCallback;
    RecyclerView.Adapter adapter;

    /**
     * Must run before the view is created, because createView reads layoutId and titleId, and
     * createAdapter reads items.
     */
    void initialize(FragmentActivity activity, int viewId, int titleId) {
        isRtl = AppUtils.isRtl(activity);
        this.layoutId = viewId;
        this.titleId = titleId;

        items = loadItems();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_show, R.anim.fragment_hide, R.anim.fragment_show, R.anim.fragment_hide);
        transaction.add(android.R.id.content, this).addToBackStack(null).commit();
        unsubscriber = ((Converter) activity).registerBackAction(this::closeFragment);
    }

    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, SwipeCallback.Swipeable swipeable) {
        final View view = inflater.inflate(layoutId, container, false);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolBar);
        // The filter button is looked up and wired only inside a toolbar. setFilter is reached
        // only from that button's menu, so it never runs with filterButton null.
        if (toolbar != null) {
            toolbar.setTitle(titleId);
            toolbar.setNavigationOnClickListener(v -> closeFragment());
            filterButton = (Button) view.findViewById(R.id.filter);
            filterButton.setOnClickListener(this::showFilterMenu);
        }
        adapter = createAdapter();
        final RecyclerView recyclerList = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerList.setAdapter(adapter);
        // SwipeCallback attaches itself to recyclerList in its constructor; the true argument
        // makes rows slide along X.
        touchCallback = new SwipeCallback(recyclerList, swipeable, true);
        return view;
    }

    private void showFilterMenu(View v) {
        // Close any row left open before the popup appears.
        touchCallback.resetSwipe();
        final ArrayList<Integer> menuList = new ArrayList<>();
        menuList.add(R.string.current);
        menuList.add(R.string.archive);
        menuList.add(R.string.basket);
        final IntMenuPopup menu = new IntMenuPopup();
        menu.showMenu(getActivity(), v, menuList, id -> {
            if (id == R.string.current) {
                setFilter(0);
            } else if (id == R.string.archive) {
                setFilter(1);
            } else if (id == R.string.basket) {
                setFilter(2);
            }
        });

        // The entry for the group already shown is disabled, so the menu only offers a real
        // change.
        if (filterMode == 0) {
            menu.findItemView(R.string.current).setEnabled(false);
        } else if (filterMode == 1) {
            menu.findItemView(R.string.archive).setEnabled(false);
        } else if (filterMode == 2) {
            menu.findItemView(R.string.basket).setEnabled(false);
        }
    }

    /**
     * filterMode is set first because the subclass's loadItems reads it; then the button is
     * relabelled and items refilled. For example, filter 1 shows the archive label and loads group
     * 1.
     */
    private void setFilter(int filter) {
        filterMode = filter;
        String filterLabel = getString(R.string.current);
        if (filterMode == 1) {
            filterLabel = getString(R.string.archive);
        } else if (filterMode == 2) {
            filterLabel = getString(R.string.basket);
        }
        filterButton.setText(filterLabel);
        // Clear and refill rather than assign, since the adapter holds this same list object; a
        // new list would leave the adapter showing the old rows.
        items.clear();
        items.addAll(loadItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes an open row, drops the back action and pops the entry that initialize pushed with
     * addToBackStack.
     */
    void closeFragment() {
        touchCallback.resetSwipe();
        ((Converter) getActivity()).unregisterBackAction(unsubscriber);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    abstract ArrayList<T> loadItems();

    abstract RecyclerView.Adapter createAdapter();
}
