/*
 * Lists recorded tracks of the chosen group and forwards row actions to an optional TrackListener.
 * A horizontal swipe slides a row open to expose edit, move and delete buttons. A tap on the row
 * closes the screen and passes that track to the listener, and moving or deleting removes the row
 * from the current list.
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
import vvv.locationtracker.listener.TrackListener;
import vvv.locationtracker.model.Track;
import vvv.locationtracker.util.AppUtils;

public class RouteListFragment extends BaseListFragment<Track> implements SwipeCallback.Swipeable {

    /**
     * May be null; each use checks for that first.
     */
    private TrackListener listener;

    public void show(FragmentActivity activity, TrackListener listener) {
        this.listener = listener;
        super.initialize(activity, R.layout.route_list_layout, R.string.rolTitle);
    }

    @Override
    ArrayList<Track> loadItems() {
        // filterMode picks the group: 0 on the first load in initialize, and the new value after
        // setFilter.
        return Track.loadByGroup(filterMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There are no extra views to wire here, so the base view is returned as built, with this
        // fragment as the Swipeable.
        return super.createView(inflater, container, savedInstanceState, this);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new RouteAdapter(items);
    }

    /**
     * With isRtl set, 4 selects SwipeCallback's forward direction, a rightward slide; otherwise 8
     * selects the leftward one.
     */
    @Override
    public int getSwipeFlags(int position) {
        // Only one drag bit is set, so rows open in a single direction chosen by isRtl. Bits 1
        // and 2 stay clear.
        return isRtl ? 4 : 8;
    }

    /**
     * SwipeCallback asks this from onMove, which ItemTouchHelper uses only while dragging.
     * Dragging needs bits 1 or 2, which getSwipeFlags never sets.
     */
    @Override
    public boolean canSwapPositions(int fromPosition, int toPosition) {
        return true;
    }

    /**
     * views[0] is the moving card and views[1] the controls underneath; false keeps the controls
     * in place while the card slides off them.
     */
    @Override
    public boolean getSwipeViews(View[] views, RecyclerView.ViewHolder holder, boolean forward) {
        RouteViewHolder h = (RouteViewHolder) holder;
        views[0] = h.itemCard;
        views[1] = h.itemEndControls;
        return false;
    }

    /**
     * The list closes before the listener hears of the track; without a listener the tap does
     * nothing.
     */
    private void showItem(int position) {
        Track track = items.get(position);
        if (listener != null) {
            closeFragment();
            listener.onTrackAdded(track);
        }
    }

    /**
     * When the editor reports back, the row at the original position is rebound and the listener
     * receives the edited track.
     */
    private void editItem(int position) {
        Track track = items.get(position);
        track.showEditor(getActivity(), v -> {
            adapter.notifyItemChanged(position);
            if (listener != null) listener.onTrackUpdated(track);
        });
    }

    /**
     * Setting the state moves the track to another group, which this filtered list no longer
     * shows, so the row is removed at once.
     */
    private void moveToCategory(int position, int category) {
        Track track = items.get(position);
        track.setState(category);
        items.remove(position);
        adapter.notifyItemRemoved(position);
    }

    /**
     * Deletes the track, then drops its row, then notifies the listener, in that order.
     */
    private void discardItem(int position) {
        Track track = items.get(position);
        track.delete();
        items.remove(position);
        adapter.notifyItemRemoved(position);
        if (listener != null) listener.onTrackRemoved(track);
    }

    /**
     * Shared handler for the whole row and its buttons; onClick matches views by reference.
     */
    private class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemCard;
        private View itemEndControls;
        private TextView infoText;
        private TextView typeText;
        private TextView nameText;
        private TextView descriptionText;
        private View editButton;
        private View toCurrentButton;
        private View toArchiveButton;
        private View toBasketButton;
        private View deleteButton;

        RouteViewHolder(View view) {
            super(view);
            itemCard = view.findViewById(R.id.itemCard);
            itemEndControls = view.findViewById(R.id.itemEndControls);
            infoText = (TextView) view.findViewById(R.id.rolRouteInfo);
            typeText = (TextView) view.findViewById(R.id.rolRouteType);
            nameText = (TextView) view.findViewById(R.id.rolName);
            descriptionText = (TextView) view.findViewById(R.id.rolDescription);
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
            // Closes any open row first so the list is back at rest.
            touchCallback.resetSwipe();
            final int position = getAdapterPosition();
            // Skip clicks on rows that have lost their adapter position, such as one just removed.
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

    private class RouteAdapter extends RecyclerView.Adapter<RouteViewHolder> {

        /**
         * Refers to the fragment's items list, which is why the base class refills that list
         * rather than replacing it.
         */
        private ArrayList<Track> items;

        RouteAdapter(ArrayList<Track> items) {
            this.items = items;
        }

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.route_list_item, parent, false);
            return new RouteViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RouteViewHolder holder, int position) {
            final Track track = items.get(position);
            holder.nameText.setText(track.name);
            holder.descriptionText.setText(track.note);
            // Builds "distance duration (count) (straight distance)", with both distances
            // formatted by AppUtils.formatDistance and count shown as is; a count of 42 appears as
            // (42).
            final String info = AppUtils.formatDistance(getActivity(), track.distance) +
                    " " + AppUtils.formatDuration(track.travelTime) +
                    " (" + track.count + ") (" +
                    AppUtils.formatDistance(getActivity(), track.straightDistance) + ")";
            holder.infoText.setText(info);
            holder.typeText.setText(AppUtils.routeTypeName(getActivity(), track.type));
            // The move button for the group already displayed is hidden, so the basket view
            // (filterMode 2) shows only To Current and To Archive.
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
