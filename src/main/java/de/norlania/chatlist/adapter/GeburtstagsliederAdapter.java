/*
 * Shows birthday songs in a list, one row per BirthdaySong, with a title, a duration or progress
 * text, a progress bar and play and stop buttons. getView reads the shared playback state from
 * AudioPlayer's static methods on every call, so each row's look follows whatever song is playing.
 * The click handlers start or stop playback and then call notifyDataSetChanged, so the visible
 * rows are redrawn from that state. A listener set through setListener is told when a song started
 * from a row finishes.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BirthdaySong;

import app.helpers.AudioPlayer;
import app.util.DateFormatter;

public class GeburtstagsliederAdapter extends ArrayAdapter<BirthdaySong> {
    private final LayoutInflater inflater;
    /**
     * Optional and may stay null, in which case finished playback is simply not reported.
     */
    private AudioPlayer.PlaybackCallback listener;

    public GeburtstagsliederAdapter(final Context context) {
        super(context, R.layout.list_item_geburtstagslied, R.id.title_label);
        this.inflater = LayoutInflater.from(getContext());
    }

    /**
     * Runs from the callback handed to AudioPlayer.play and does nothing while no listener is set.
     */
    private void notifyPlaybackFinished() {
        final AudioPlayer.PlaybackCallback listener = this.listener;
        if (listener != null) {
            listener.onDone();
        }
    }

    /**
     * With this and isEnabled returning false, rows are not selectable, and only the buttons
     * inside them react to clicks.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void setListener(final AudioPlayer.PlaybackCallback listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row without a holder tag is inflated anew rather than cast, so the holder
        // below is never null.
        if (null == convertView || null == convertView.getTag()) {
            convertView = this.inflater.inflate(R.layout.list_item_geburtstagslied, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BirthdaySong item = getItem(position);
        if (null == item) {
            return convertView;
        }

        holder.titleLabel.setText(item.title);

        // A value of -1 means this song has no playback position. Any other value is treated as
        // milliseconds and divided by 1000 for the text.
        final int playbackPosition = AudioPlayer.getPosition(item.resourceId);
        final String duration;
        if (playbackPosition != -1) {
            final int playbackDuration = AudioPlayer.getDuration(item.resourceId);
            // A non-positive duration gives no usable maximum, so the bar is hidden. The progress
            // is capped at the duration, so a position of 31000 against a duration of 30000 shows
            // a full bar.
            if (playbackDuration > 0) {
                holder.progressBar.setMax(playbackDuration);
                holder.progressBar.setProgress(Math.min(playbackDuration, playbackPosition));
                holder.progressBar.setVisibility(View.VISIBLE);

            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }

            // For example, position 65000 gives formatSeconds(65), then "/", then the item's
            // stored duration.
            duration = DateFormatter.formatSeconds(playbackPosition / 1000) + "/" + item.duration;

        } else {
            duration = String.valueOf(item.duration);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        holder.durationLabel.setText(duration);

        // Listeners are set again on each bind because the row may be recycled for another item,
        // and each anonymous class captures this call's item.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AudioPlayer.play(item.resourceId, new AudioPlayer.PlaybackCallback() {
                    @Override
                    public void onDone() {
                        notifyPlaybackFinished();
                    }
                });

                // Redraws every row so the buttons and progress match the new AudioPlayer state.
                notifyDataSetChanged();
            }
        });

        holder.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AudioPlayer.stop();
                notifyDataSetChanged();
            }
        });

        // A row counts as playing when AudioPlayer's current song id equals this item's resource
        // id. setPlaying then shows exactly one of the two buttons.
        final boolean isPlaying = AudioPlayer.getPlayingSongId() == item.resourceId;
        holder.setPlaying(isPlaying);

        return convertView;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Disable item highlight
        return false;
    }

    protected static class ViewHolder {
        @BindView(R.id.title_label)
        protected TextView titleLabel;

        @BindView(R.id.duration_label)
        protected TextView durationLabel;

        @BindView(R.id.progress)
        protected ProgressBar progressBar;

        @BindView(R.id.play_button)
        protected ImageButton playButton;

        @BindView(R.id.stop_button)
        protected ImageButton stopButton;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void setPlaying(final boolean isPlaying) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        }
    }
}
