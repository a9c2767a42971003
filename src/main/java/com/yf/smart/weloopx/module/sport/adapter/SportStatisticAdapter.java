/*
 * Renders one card per SportStatisticEntity and forwards a tap to the listener with the card's
 * mode. The mode drives everything: 9 riding, 10 swimming, 12 anaerobic, and anything else falls
 * to running, which picks the icon, title, colour and which totals show. bindTotals, formatKm,
 * formatPace and CardHolder are package-level so SportRecordAdapter can build its month headers
 * from the same card.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;

import java.util.List;
import java.util.Locale;

/**
 * The sport tab's cards: one per sport mode with its career totals (count, distance, time and
 * average pace, or groups for anaerobic training). The placeholder's -1 values show as "--".
 * A card tap opens the mode's record list through the listener.
 */
public class SportStatisticAdapter extends RecyclerView.Adapter<SportStatisticAdapter.CardHolder> {

    /**
     * Receives the tapped card's mode, the same value the switches below key on.
     */
    public interface SportItemListener {
        void openSportRecord(int sportType);
    }

    private final List<SportStatisticEntity> statistics;
    /**
     * Called on every tap without a null check, so it has to be non-null whenever cards can be
     * tapped.
     */
    private final SportItemListener listener;

    public SportStatisticAdapter(List<SportStatisticEntity> statistics, SportItemListener listener) {
        this.statistics = statistics;
        this.listener = listener;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sport_statistic, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        final SportStatisticEntity entity = statistics.get(position);
        int mode = entity.getMode();
        holder.title.setText(titleOf(mode));
        bindTotals(holder, entity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the mode at tap time from the entity captured for this position.
                listener.openSportRecord(entity.getMode());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is used without a null check, unlike LapSpeedAdapter's, so it has to be
        // non-null.
        return statistics.size();
    }

    /** Fills a card with the totals of one mode; the caller sets the title. */
    static void bindTotals(CardHolder holder, SportStatisticEntity entity) {
        Context context = holder.itemView.getContext();
        int mode = entity.getMode();
        holder.icon.setImageResource(iconOf(mode));
        // The colour is set here while the text is set by the caller, so both adapters get the
        // mode's colour.
        holder.title.setTextColor(ContextCompat.getColor(context, colorOf(mode)));
        // A negative count marks the placeholder entity, and its count, time and distance show as
        // --. Pace needs no check here because formatPace already returns -- for -1.
        boolean placeholder = entity.getCount() < 0;
        holder.count.setText(placeholder ? "--" : String.valueOf(entity.getCount()));
        holder.time.setText(placeholder ? "--" : TimeUtils.formatDuration(entity.getTime()));
        // Mode 12 reuses the distance slot for the group count and hides the pace block. The other
        // branch has to make it visible again because holders are recycled.
        if (mode == 12) {
            holder.distanceLabel.setText(R.string.sport_group_count);
            holder.distance.setText(placeholder ? "--" : String.valueOf(entity.getGroupCount()));
            holder.paceLayout.setVisibility(View.GONE);
        } else {
            holder.distanceLabel.setText(R.string.sport_distance_km);
            holder.distance.setText(placeholder ? "--" : formatKm(entity.getDistance()));
            holder.paceLayout.setVisibility(View.VISIBLE);
            // Riding labels the value as a speed, which matches formatPace's km/h output for mode
            // 9.
            holder.paceLabel.setText(mode == 9 ? R.string.sport_average_speed : R.string.sport_average_pace);
            holder.pace.setText(formatPace(mode, entity.getSpeedAverageInKm()));
        }
    }

    static int iconOf(int mode) {
        switch (mode) {
            case 9:
                return R.drawable.bicycle;
            case 10:
                return R.drawable.swimicon;
            case 12:
                return R.drawable.anaerobicicon;
            default:
                return R.drawable.runicon;
        }
    }

    static int titleOf(int mode) {
        switch (mode) {
            case 9:
                return R.string.sport_riding_title;
            case 10:
                return R.string.sport_swimming_title;
            case 12:
                return R.string.sport_anaerobic_title;
            default:
                return R.string.sport_running_title;
        }
    }

    static int colorOf(int mode) {
        switch (mode) {
            case 9:
                return R.color.riding_item_title;
            case 10:
                return R.color.swimming_item_title;
            case 12:
                return R.color.anaerobic_item_title;
            default:
                return R.color.running_item_title;
        }
    }

    /** Metres as km with two decimals. */
    static String formatKm(long meters) {
        // Float division, then two decimals: 5230 m gives 5.23. Locale.US keeps the decimal
        // separator a dot.
        return String.format(Locale.US, "%.2f", meters / 1000f);
    }

    /** Seconds per km as m'ss" for a pace, or as km/h for riding; "--" when unknown or none. */
    static String formatPace(int mode, int secondsPerKm) {
        // Zero, negative values and the -1 placeholder all stop here, which also keeps the
        // division below from dividing by zero.
        if (secondsPerKm <= 0) {
            return "--";
        }
        if (mode == 9) {
            // 3600 divided by seconds per km is km/h: 120 s per km gives 30.0.
            return String.format(Locale.US, "%.1f", 3600f / secondsPerKm);
        }
        // Minutes, then zero-padded seconds: 305 gives 5'05".
        return String.format(Locale.US, "%d'%02d\"", secondsPerKm / 60, secondsPerKm % 60);
    }

    /**
     * Shared by both adapters, so any layout inflated into it must contain all these ids.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView count;
        final TextView distance;
        final TextView distanceLabel;
        final TextView time;
        final View paceLayout;
        final TextView pace;
        final TextView paceLabel;

        CardHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgSportIcon);
            title = (TextView) itemView.findViewById(R.id.tvSportTitle);
            count = (TextView) itemView.findViewById(R.id.tvCount);
            distance = (TextView) itemView.findViewById(R.id.tvDistance);
            distanceLabel = (TextView) itemView.findViewById(R.id.tvDistanceLabel);
            time = (TextView) itemView.findViewById(R.id.tvTime);
            paceLayout = itemView.findViewById(R.id.llPace);
            pace = (TextView) itemView.findViewById(R.id.tvPace);
            paceLabel = (TextView) itemView.findViewById(R.id.tvPaceLabel);
        }
    }
}
