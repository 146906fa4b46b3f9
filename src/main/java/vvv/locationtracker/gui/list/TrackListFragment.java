/*
 * Shows a swipeable list of tracks from the group chosen by filterMode and lets the user open,
 * edit, move or delete each one. show stores the current track id and a listener before initialize
 * builds the screen, and the adapter binds each Zone to a TrackViewHolder. Taps on a row or its
 * buttons go through onClick to the private showTrack, editTrack, moveTrack and deleteTrack
 * handlers. These handlers change the shared items list, notify the adapter and, when a listener
 * is set, report the change to it.
 */
package vvv.locationtracker.gui.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.ZoneListener;
import vvv.locationtracker.model.Zone;
import vvv.locationtracker.gui.dialog.MessageDialog;
import vvv.locationtracker.util.AppUtils;

public class TrackListFragment extends BaseListFragment<Zone>
        implements SwipeCallback.Swipeable {
    /**
     * Id of the track that deleteTrack refuses to remove; it is set only by show.
     */
    private int currentTrackId;
    private ZoneListener listener;

    /**
     * Both fields are stored before initialize runs, so every handler that fires after the list
     * appears sees this listener and id.
     */
    public void show(android.support.v4.app.FragmentActivity fm, int currentId, ZoneListener listener) {
        currentTrackId = currentId;
        this.listener = listener;
        initialize(fm, R.layout.track_list_layout, R.string.trlTitle);
    }

    @Override
    ArrayList<Zone> loadItems() {
        // Only zones of the group numbered by filterMode are loaded, which is why moveTrack drops
        // a row once its track gets another group.
        return Zone.loadByGroup(filterMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                           ViewGroup parent, Bundle savedInstanceState) {
        return createView(inflater, parent, savedInstanceState,this);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        // The adapter keeps the same list reference, so the items.remove calls in moveTrack and
        // deleteTrack change what it counts and binds; each removal is followed by
        // notifyItemRemoved so the view matches the list.
        return new TrackAdapter(items);
    }

    /**
     * The action argument is ignored, so every swipe uses the one direction picked by isRtl.
     */
    @Override
    public int getSwipeFlags(int action) {
        // ItemTouchHelper direction flags: 4 is LEFT, 8 is RIGHT
        return isRtl ? 4 : 8;
    }

    /**
     * Slot 0 gets the card and slot 1 the end controls; the result is false for every holder.
     */
    @Override
    public boolean getSwipeViews(View[] swipeViews, RecyclerView.ViewHolder holder, boolean swipeHorizontal) {
        TrackViewHolder vh = (TrackViewHolder)holder;
        swipeViews[0] = vh.card;
        swipeViews[1] = vh.endControls;
        return false;
    }

    @Override
    public boolean canSwapPositions(int fromPos, int toPos) {
        return true;
    }

    /**
     * With no listener the tap does nothing; otherwise the fragment is closed and then the
     * listener gets the chosen track.
     */
    private void showTrack(int pos) {
        Zone track = items.get(pos);
        if (listener != null) {
            closeFragment();
            listener.onZoneAdded(track);
        }
    }

    /**
     * pos is captured when the editor opens, and that row is redrawn when the editor reports back.
     */
    private void editTrack(int pos) {
        final Zone track = items.get(pos);
        track.showEditor(getActivity(), item -> {
            adapter.notifyItemChanged(pos);
            if (listener != null)
                listener.onZoneUpdated(track);
        });
    }

    /**
     * setState gives the track the target group; the row is then removed because this list holds
     * only the group shown by filterMode.
     */
    private void moveTrack(int pos, int group) {
        Zone track = items.get(pos);
        track.setState(group);
        items.remove(pos);
        adapter.notifyItemRemoved(pos);
    }

    /**
     * The track whose id equals currentTrackId is never deleted here; a message is shown instead
     * and the list stays as it is.
     */
    private void deleteTrack(int pos) {
        final Zone track = items.get(pos);
        if (track.id == currentTrackId) {
            new MessageDialog().showMessageId(getActivity(), R.string.trlNoDeleteCurrentTrack);
        } else {
            track.delete();
            items.remove(pos);
            adapter.notifyItemRemoved(pos);
            if (listener != null)
                listener.onZoneRemoved(track);
        }
    }

    private class TrackAdapter extends RecyclerView.Adapter {
        private ArrayList<Zone> tracks;

        TrackAdapter(ArrayList<Zone> items) {
            this.tracks = items;
        }

        public TrackViewHolder inflateItem(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the RecyclerView adds the item view to the parent
            // itself.
            View v = inflater.inflate(R.layout.track_list_item, parent, false);
            return new TrackViewHolder(v);
        }

        public void bindItem(TrackViewHolder holder, int position) {
            Zone item = tracks.get(position);
            holder.startText.setText(AppUtils.formatMinute(item.startAt));
            // Duration is finishAt minus startAt: startAt 600 and finishAt 690 pass 90 to
            // formatDuration. A finishAt of 0 or less is shown as not finished.
            String details = "(" + item.coordsCount + ") " +
                    AppUtils.formatDistance(getActivity(), item.distance);
            if (item.finishAt > 0)
                details += " " + AppUtils.formatDuration(item.finishAt - item.startAt);
            else
                details += " " + getString(R.string.trlNotFinished);

            holder.pdtText.setText(details);
            holder.nameText.setText(item.name);
            holder.descriptionText.setText(item.note);
            // The button that moves a track to the group already shown is hidden: with filterMode
            // 1, toArchive is gone and toCurrent and toBasket stay visible.
            holder.toCurrentButton.setVisibility(filterMode == 0 ? View.GONE : View.VISIBLE);
            holder.toArchiveButton.setVisibility(filterMode == 1 ? View.GONE : View.VISIBLE);
            holder.toBasketButton.setVisibility(filterMode == 2 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TrackViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }
    }

    private class TrackViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private View card, endControls;
        private TextView startText;
        private TextView pdtText;
        private TextView nameText;
        private TextView descriptionText;
        private View editButton;
        private View toCurrentButton;
        private View toArchiveButton;
        private View toBasketButton;
        private View deleteButton;

        /**
         * The holder itself handles clicks on the five buttons and on the whole row, and onClick
         * tells them apart by the view passed in.
         */
        TrackViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.itemCard);
            endControls = itemView.findViewById(R.id.itemEndControls);
            startText = itemView.findViewById(R.id.trlStartAt);
            pdtText = itemView.findViewById(R.id.trlPDT);
            nameText = itemView.findViewById(R.id.trlName);
            descriptionText = itemView.findViewById(R.id.trlDescription);

            editButton = itemView.findViewById(R.id.itemEdit);
            toCurrentButton = itemView.findViewById(R.id.itemToCurrent);
            toArchiveButton = itemView.findViewById(R.id.itemToArchive);
            toBasketButton = itemView.findViewById(R.id.itemToBasket);
            deleteButton = itemView.findViewById(R.id.itemDelete);

            editButton.setOnClickListener(this);
            toCurrentButton.setOnClickListener(this);
            toArchiveButton.setOnClickListener(this);
            toBasketButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The swipe is reset before the position check, so even a tap that is ignored below
            // closes an open swipe.
            touchCallback.resetSwipe();
            int pos = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION when the holder's item has been removed or is
            // not yet laid out, and items.get would then fail.
            if (pos == RecyclerView.NO_POSITION)
                return;

            // A tap on the card calls showTrack. Move targets 0, 1 and 2 use the same numbering as
            // filterMode.
            if (view == itemView)
                showTrack(pos);
            else if (view == editButton)
                editTrack(pos);
            else if (view == toCurrentButton)
                moveTrack(pos, 0);
            else if (view == toArchiveButton)
                moveTrack(pos, 1);
            else if (view == toBasketButton)
                moveTrack(pos, 2);
            else if (view == deleteButton)
                deleteTrack(pos);
        }
    }
}
