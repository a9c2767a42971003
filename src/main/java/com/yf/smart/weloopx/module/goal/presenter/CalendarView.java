/*
 * Render target for the calendar's date range and completion data.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import java.util.Date;

public interface CalendarView {

    void renderView();

    void showDateRange(Date firstDate, Date lastDate);
}
