/*
 * Shows one mode's records as a RecyclerView of mixed rows. The records list already holds month
 * headers and records in display order, each naming its view type, and the adapter adds a single
 * footer after them. The owner calls showEmpty or showError when loading ends or fails; both store
 * the current list size, so once the list changes the footer goes back to loading. Headers reuse
 * SportStatisticAdapter's card layout and bindTotals, while record rows format date, time,
 * distance and pace and open SportDetailActivity on tap.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.module.sport.activity.SportDetailActivity;

import java.util.List;

/**
 * The record list of one sport mode: a header card per month with the month's totals, the month's
 * records below it, and a footer row that tells whether more is loading, there is no more, or the
 * last load failed. A record tap opens its detail.
 */
public class SportRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType only for the position just after the last record.
     */
    private static final int FOOTER_TYPE = 2;

    private final List<SportItemEntity> records;
    /**
     * Sport mode. 12 switches record rows to a group count, and the value is passed through to
     * formatPace.
     */
    private final int mode;
    /** The footer's state: null while more can load, "" when there is no more, else the error. */
    private String footerText;
    /** The list size when the footer text was set; a list that changed since loads again. */
    private int footerSize;

    public SportRecordAdapter(List<SportItemEntity> records, int mode) {
        this.records = records;
        this.mode = mode;
    }

    /** Nothing more to load: the footer says so (the activity shows its tip for an empty list). */
    public void showEmpty() {
        setFooter("");
    }

    public void showError(String message) {
        setFooter(message);
    }

    private void setFooter(String message) {
        footerText = message;
        // Storing the size ties this footer state to the list as it is now, so a later change
        // makes it read as loading again.
        footerSize = records.size();
        // A full refresh is used because the item count itself can change, for example when a lone
        // error row appears.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the records is the footer; getItemCount allows that position only
        // when the footer shows.
        if (position == records.size()) {
            return FOOTER_TYPE;
        }
        // Headers and records differ by their ViewType ordinal, which onCreateViewHolder matches.
        return records.get(position).getViewType().ordinal();
    }

    @Override
    public int getItemCount() {
        // The footer shows under a list, or alone to tell of an error.
        boolean error = footerText != null && !footerText.isEmpty() && footerSize == records.size();
        // Examples: an empty list with no error gives 0 rows, leaving room for the activity's
        // empty tip; an empty list after showError gives 1 row, the error alone; 10 records give
        // 11 rows.
        return records.size() + (records.size() > 0 || error ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == SportItemEntity.ViewType.STATISTIC_TYPE.ordinal()) {
            return new SportStatisticAdapter.CardHolder(inflater.inflate(R.layout.item_sport_statistic, parent, false));
        } else if (viewType == SportItemEntity.ViewType.ITEM_TYPE.ordinal()) {
            return new RecordHolder(inflater.inflate(R.layout.item_sport_record, parent, false));
        }
        // Any other type, which from getItemViewType can only be FOOTER_TYPE, gets the footer row.
        return new FooterHolder(inflater.inflate(R.layout.item_sport_record_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            TextView text = ((FooterHolder) holder).text;
            // A size mismatch means the records changed after the footer was set, so the footer
            // reads as loading.
            if (footerText == null || footerSize != records.size()) {
                text.setText(R.string.sport_loading_more);
            } else if (footerText.isEmpty()) {
                text.setText(R.string.sport_no_more);
            } else {
                text.setText(footerText);
            }
        } else if (holder instanceof SportStatisticAdapter.CardHolder) {
            SportStatisticAdapter.CardHolder card = (SportStatisticAdapter.CardHolder) holder;
            SportStatisticEntity statistic = records.get(position).getSportStatistic();
            // Header cards show the month of the statistic's start in place of the mode title that
            // SportStatisticAdapter would set.
            card.title.setText(TimeUtils.formatTimestamp("yyyy-MM", statistic.getStartTimeStampInSecond()));
            SportStatisticAdapter.bindTotals(card, statistic);
        } else {
            bindRecord((RecordHolder) holder, records.get(position).getActivityEntity());
        }
    }

    private void bindRecord(RecordHolder holder, final ActivityEntity activity) {
        Context context = holder.itemView.getContext();
        holder.date.setText(TimeUtils.formatTimestamp("MM-dd HH:mm", activity.getStartTimestampInSecond()));
        int time = activity.getDurationInSecond();
        // When the extension's training time is non-zero, it replaces the duration both for
        // display and for the pace below.
        if (activity.getExtension() != null && activity.getExtension().getTrainingTime() != 0) {
            time = activity.getExtension().getTrainingTime();
        }
        holder.duration.setText(TimeUtils.formatDuration(time));
        // Mode 12 rows show the extension's group count (0 without an extension) and leave pace
        // blank; every other mode shows km and pace.
        if (mode == 12) {
            int groups = activity.getExtension() == null ? 0 : activity.getExtension().getGroupCount();
            holder.distance.setText(context.getString(R.string.sport_groups_format, groups));
            holder.pace.setText("");
        } else {
            holder.distance.setText(context.getString(R.string.sport_km_format, SportStatisticAdapter.formatKm(activity.getDistanceInMeter())));
            // Seconds per km from the time shown above: 1500 s over 5000 m gives 300, which
            // displays as 5'00". The 1000L keeps the product in long. Zero distance gives 0, which
            // formatPace shows as --.
            int pace = activity.getDistanceInMeter() == 0 ? 0 : (int) (time * 1000L / activity.getDistanceInMeter());
            holder.pace.setText(SportStatisticAdapter.formatPace(mode, pace));
        }
        // Each bind sets a new listener, replacing the one left from the holder's previous record.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SportDetailActivity.class);
                // Passing the entity as an extra needs ActivityEntity to be Serializable or
                // Parcelable for this putExtra overload.
                intent.putExtra("data", activity);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Looks up the record row's four text views once per inflated row.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView distance;
        final TextView duration;
        final TextView pace;

        RecordHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            distance = (TextView) itemView.findViewById(R.id.tvDistance);
            duration = (TextView) itemView.findViewById(R.id.tvDuration);
            pace = (TextView) itemView.findViewById(R.id.tvPace);
        }
    }

    /**
     * The footer row's single text, whose wording onBindViewHolder picks from footerText and
     * footerSize.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        final TextView text;

        FooterHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tvFooter);
        }
    }
}
