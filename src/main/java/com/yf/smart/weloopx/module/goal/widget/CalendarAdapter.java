/*
 * Turns a date range into one Date per day and shows each as a TextView cell with its day of the
 * month and the presenter's completion rate for that day. setRange rebuilds the list,
 * setSelectedDate marks the cell whose formatted date matches, and indexOf finds a day's position
 * by the same formatted string. Tapping a cell only reports its date to the listener; the
 * highlight moves only when the caller then calls setSelectedDate.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.goal.presenter.CalendarPresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The goal tab's calendar strip: one cell a day of the range, with the day of the month and the
 * day's completion rate; tapping a cell picks that day.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayHolder> {

    public interface OnDayPickedListener {
        void onDayPicked(String date);
    }

    /**
     * One entry a day, each one calendar day after the one before, in order; the list index is the
     * adapter position.
     */
    private final List<Date> days = new ArrayList<>();
    private final CalendarPresenter presenter;
    private final OnDayPickedListener listener;
    /**
     * Held in TimeUtils.DATE_FORMAT form, the same form that cells and indexOf compare against;
     * null leaves no cell highlighted.
     */
    private String selectedDate;

    public CalendarAdapter(CalendarPresenter presenter, OnDayPickedListener listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    /** Fills the strip with the days from firstDate to lastDate, both included. */
    public void setRange(Date firstDate, Date lastDate) {
        // The do-while always adds firstDate, so the list holds at least one day even when
        // lastDate comes before it.
        days.clear();
        Calendar day = Calendar.getInstance();
        day.setTime(firstDate);
        // firstDate is the start of its day, so the last day counted is the one holding lastDate.
        do {
            days.add(day.getTime());
            // Calendar.add moves by calendar day, so month and year ends roll over on their own.
            day.add(Calendar.DATE, 1);
        } while (!day.getTime().after(lastDate));
        notifyDataSetChanged();
    }

    public void setSelectedDate(String date) {
        selectedDate = date;
        // Every cell is rebound, since the old and the new selected cell can be anywhere in the
        // list.
        notifyDataSetChanged();
    }

    /** The position of the day, or -1 when it is not in the range. */
    public int indexOf(String date) {
        for (int i = 0; i < days.size(); i++) {
            // Compares formatted strings, so only the day counts and not the time within it; a
            // null date matches nothing and gives -1.
            if (TimeUtils.formatDate(days.get(i), TimeUtils.DATE_FORMAT).equals(date)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        // 8 dp converted to pixels: at a density of 2.0 this is 16 px on each side.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        return new DayHolder(cell);
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        Date day = days.get(position);
        final String date = TimeUtils.formatDate(day, TimeUtils.DATE_FORMAT);
        Resources res = holder.cell.getResources();
        // The rate is cast to int, dropping any fraction, so 87.9 shows as 87.
        holder.cell.setText(res.getString(R.string.goal_calendar_day, TimeUtils.formatDate(day, "d"),
                (int) presenter.getCompletionRate(day)));
        boolean selected = date.equals(selectedDate);
        holder.cell.setBackgroundColor(res.getColor(selected ? R.color.goal_day_selected_bg : R.color.goal_day_bg));
        holder.cell.setTextColor(res.getColor(selected ? R.color.goal_day_selected_text : R.color.goal_day_text));
        // The lambda captures this binding's date, so a reused holder reports the day it was last
        // bound to.
        holder.cell.setOnClickListener(v -> listener.onDayPicked(date));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView cell;

        DayHolder(TextView cell) {
            super(cell);
            this.cell = cell;
        }
    }
}
