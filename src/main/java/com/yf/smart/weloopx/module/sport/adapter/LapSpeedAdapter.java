/*
 * Binds a list of lap entities to item_lap_speed rows, one lap per position. Rows are numbered
 * from 1 by position, not by any field of the lap, so the list order is the lap order shown.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;

import java.util.List;

/**
 * The swimming laps, a row each: lap number, time, strokes and swolf (time plus strokes). Odd
 * rows are white, so the rows are striped against the page.
 */
public class LapSpeedAdapter extends RecyclerView.Adapter<LapSpeedAdapter.LapHolder> {
    /**
     * Kept as the same reference it was given. A null list shows no rows, and later changes appear
     * only once the adapter is notified.
     */
    private final List<LapSpeedEntity> laps;

    public LapSpeedAdapter(List<LapSpeedEntity> laps) {
        this.laps = laps;
    }

    @Override
    public LapHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LapHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lap_speed, parent, false));
    }

    @Override
    public void onBindViewHolder(LapHolder holder, int position) {
        LapSpeedEntity lap = laps.get(position);
        // Set on every bind because holders are reused: positions 1, 3 and so on get white, and 0,
        // 2 and so on get transparent.
        holder.itemView.setBackgroundColor(position % 2 == 1 ? Color.WHITE : Color.TRANSPARENT);
        holder.index.setText(String.valueOf(position + 1));
        holder.duration.setText(TimeUtils.formatDuration(lap.getDurationInSecond()));
        holder.strokes.setText(String.valueOf(lap.getShakeCount()));
        // Seconds plus strokes: a 45 s lap with 20 strokes shows 65.
        holder.swolf.setText(String.valueOf(lap.getDurationInSecond() + lap.getShakeCount()));
    }

    @Override
    public int getItemCount() {
        return laps == null ? 0 : laps.size();
    }

    /**
     * Looks up the four text views once per inflated row, so binding does no lookups.
     */
    static class LapHolder extends RecyclerView.ViewHolder {
        final TextView index;
        final TextView duration;
        final TextView strokes;
        final TextView swolf;

        LapHolder(View itemView) {
            super(itemView);
            index = (TextView) itemView.findViewById(R.id.tvLapIndex);
            duration = (TextView) itemView.findViewById(R.id.tvLapDuration);
            strokes = (TextView) itemView.findViewById(R.id.tvLapStrokes);
            swolf = (TextView) itemView.findViewById(R.id.tvLapSwolf);
        }
    }
}
