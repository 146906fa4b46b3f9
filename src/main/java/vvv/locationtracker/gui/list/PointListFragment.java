/*
 * Lists saved spots of the current group and reports user actions on them to an optional
 * SpotListener. A row slides open to reveal edit, move and delete buttons. Tapping a row or Show
 * All closes the screen and hands spots to the listener, while moves and deletes drop the row from
 * the shown list.
 */
package vvv.locationtracker.gui.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.SpotListener;
import vvv.locationtracker.model.Spot;

public class PointListFragment extends BaseListFragment<Spot> implements SwipeCallback.Swipeable {

    /**
     * Optional; every call to it is guarded by a null check, so the list also works without one.
     */
    private SpotListener listener;

    /**
     * Entry point: store the listener, then let initialize load group 0 and add the fragment.
     */
    public void show(FragmentActivity activity, SpotListener listener) {
        this.listener = listener;
        super.initialize(activity, R.layout.point_list_layout, R.string.ptlTitle);
    }

    @Override
    ArrayList<Spot> loadItems() {
        // Uses filterMode as the group number, so setFilter gets the new group after changing it.
        return Spot.loadByGroup(filterMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment is the Swipeable that SwipeCallback asks for flags and views.
        final View view = super.createView(inflater, container, savedInstanceState, this);
        final View showAll = view.findViewById(R.id.showAll);
        showAll.setOnClickListener(this::onShowAllClicked);
        return view;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new PointAdapter(items);
    }

    /**
     * Does nothing without a listener or with an empty list. Otherwise the screen closes first and
     * the listener then receives the items list itself.
     */
    private void onShowAllClicked(View v) {
        if (listener != null) {
            if (items.size() > 0) {
                closeFragment();
                listener.onSpotsLoaded(items);
            }
        }
    }

    /**
     * In a left-to-right layout the 8 maps to SwipeCallback's backward direction, a leftward slide
     * that uncovers the end controls.
     */
    @Override
    public int getSwipeFlags(int position) {
        // Only one drag bit is set, so rows open in a single direction chosen by isRtl. Bits 1
        // and 2 stay clear.
        return isRtl ? 4 : 8;
    }

    /**
     * Only reached through SwipeCallback.onMove, which needs bits 1 or 2 from getSwipeFlags; this
     * class never sets them.
     */
    @Override
    public boolean canSwapPositions(int fromPosition, int toPosition) {
        return true;
    }

    /**
     * The card slides and the end controls stay behind it. Returning false tells SwipeCallback to
     * make the back view visible without translating it.
     */
    @Override
    public boolean getSwipeViews(View[] views, RecyclerView.ViewHolder holder, boolean forward) {
        PointViewHolder h = (PointViewHolder) holder;
        views[0] = h.itemCard;
        views[1] = h.itemEndControls;
        return false;
    }

    /**
     * Closes the list before telling the listener, and does nothing without one.
     */
    private void showItem(int position) {
        Spot spot = items.get(position);
        if (listener != null) {
            closeFragment();
            listener.onSpotAdded(spot);
        }
    }

    /**
     * The editor callback redraws the row at the position captured when the editor opened, then
     * passes the same spot to the listener.
     */
    private void editItem(int position) {
        Spot spot = items.get(position);
        spot.showEditor(getActivity(), v -> {
            adapter.notifyItemChanged(position);
            if (listener != null) listener.onSpotUpdated(spot);
        });
    }

    /**
     * The moved spot no longer matches filterMode, so it leaves this list; its new state uses the
     * same 0, 1, 2 codes as the filter.
     */
    private void moveToCategory(int position, int category) {
        Spot spot = items.get(position);
        spot.setState(category);
        items.remove(position);
        adapter.notifyItemRemoved(position);
    }

    /**
     * The spot is deleted before its row is removed, and the listener is told last, with the
     * deleted spot.
     */
    private void discardItem(int position) {
        Spot spot = items.get(position);
        spot.delete();
        items.remove(position);
        adapter.notifyItemRemoved(position);
        if (listener != null) listener.onSpotRemoved(spot);
    }

    /**
     * One click listener serves the row and its five buttons; onClick tells them apart by view
     * identity.
     */
    private class PointViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemCard;
        private View itemEndControls;
        private TextView laLoText;
        private TextView nameText;
        private TextView addressText;
        private TextView descriptionText;
        private View editButton;
        private View toCurrentButton;
        private View toArchiveButton;
        private View toBasketButton;
        private View deleteButton;

        PointViewHolder(View view) {
            super(view);
            itemCard = view.findViewById(R.id.itemCard);
            itemEndControls = view.findViewById(R.id.itemEndControls);
            laLoText = (TextView) view.findViewById(R.id.ptlLaLo);
            nameText = (TextView) view.findViewById(R.id.ptlName);
            addressText = (TextView) view.findViewById(R.id.ptlAddress);
            descriptionText = (TextView) view.findViewById(R.id.ptlDescription);
            editButton = view.findViewById(R.id.itemEdit);
            toCurrentButton = view.findViewById(R.id.itemToCurrent);
            toArchiveButton = view.findViewById(R.id.itemToArchive);
            toBasketButton = view.findViewById(R.id.itemToBasket);
            deleteButton = view.findViewById(R.id.itemDelete);

            editButton.setOnClickListener(this);
            toCurrentButton.setOnClickListener(this);
            toArchiveButton.setOnClickListener(this);
            toBasketButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any open row is closed before acting, whichever view was clicked.
            touchCallback.resetSwipe();
            final int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or is not yet laid out, so the click is
            // dropped.
            if (position == RecyclerView.NO_POSITION) return;
            if (v == itemView) {
                showItem(position);
            } else if (v == editButton) {
                editItem(position);
            } else if (v == toCurrentButton) {
                moveToCategory(position, 0);
            } else if (v == toArchiveButton) {
                moveToCategory(position, 1);
            } else if (v == toBasketButton) {
                moveToCategory(position, 2);
            } else if (v == deleteButton) {
                discardItem(position);
            }
        }
    }

    private class PointAdapter extends RecyclerView.Adapter<PointViewHolder> {

        /**
         * The same list object as the fragment's items, so in-place reloads and removals show
         * through after the notify calls.
         */
        private ArrayList<Spot> items;

        PointAdapter(ArrayList<Spot> items) {
            this.items = items;
        }

        @Override
        public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.point_list_item, parent, false);
            return new PointViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PointViewHolder holder, int position) {
            final Spot spot = items.get(position);
            holder.laLoText.setText(spot.latitude + "," + spot.longitude);
            holder.nameText.setText(spot.name);
            holder.addressText.setText(spot.address);
            holder.descriptionText.setText(spot.description);
            // Hide the move button for the group being shown. For example, filterMode 1 hides To
            // Archive and leaves To Current and To Basket.
            holder.toCurrentButton.setVisibility(filterMode == 0 ? View.GONE : View.VISIBLE);
            holder.toArchiveButton.setVisibility(filterMode == 1 ? View.GONE : View.VISIBLE);
            holder.toBasketButton.setVisibility(filterMode == 2 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
