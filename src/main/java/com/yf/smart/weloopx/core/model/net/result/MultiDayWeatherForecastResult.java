/*
 * Parses the daily forecast answer and turns it into the watch packet. isValid checks that the
 * answer is usable; toMultiDaysParam then writes at most three days into a fixed-size buffer and
 * wraps it in YfBtParamBytes. Call isValid first, because toMultiDaysParam reads dataList without
 * a null check.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.lib.bluetooth.api.param.YfBtParamBytes;
import com.yf.lib.util.ByteUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

/**
 * The server's daily forecast for one city (wearable/weather!getWeatherDaily.do): the city and one
 * entry a day from today, each with its date ("yyyy-MM-dd"), weather code and lowest and highest
 * temperature. toMultiDaysParam packs the first three days for the watch:
 * [0..7] city in GB2312, cut to 8 bytes and zero-padded, [8] day count n, then per day 5 bytes:
 * month, day of month, weather code, lowest and highest temperature (signed); 9 + 5n bytes.
 */
public class MultiDayWeatherForecastResult extends ServerResult {
    private static final int MAX_DAYS = 3;
    /**
     * The code the watch shows for weather still to come, sent for a day whose code is missing.
     */
    private static final int STATUS_SYNCING = 134;

    private String cityName = "";
    private List<DailyWeather> dataList;

    /**
     * One day of the forecast.
     */
    public static class DailyWeather implements Serializable {
        private String date;
        private String weatherId;
        private int minTemperature;
        private int maxTemperature;

        @Override
        public String toString() {
            return "DailyWeather{date='" + date + "', weatherId='" + weatherId + "', minTemperature="
                    + minTemperature + ", maxTemperature=" + maxTemperature + '}';
        }
    }

    /**
     * A successful answer that names its city and has at least one day.
     */
    public boolean isValid() {
        return getResult() == 0 && cityName != null && !cityName.isEmpty() && dataList != null && !dataList.isEmpty();
    }

    public YfBtParamBytes toMultiDaysParam() {
        Charset gb2312 = Charset.forName("gb2312");
        // Example: five days in the answer give days = 3 and a buffer of 9 + 3 × 5 = 24 bytes; one
        // day gives 14.
        int days = Math.min(dataList.size(), MAX_DAYS);
        ByteBuffer buffer = ByteBuffer.allocate(8 + 1 + days * 5);
        byte[] city = ByteUtils.truncateString(cityName, 8, gb2312).getBytes(gb2312);
        buffer.put(city);
        // A short city name fills fewer than eight bytes. Jumping to position 8 leaves the rest as
        // the zeros a new buffer starts with, and keeps the count byte at index 8.
        buffer.position(8);
        buffer.put((byte) days);
        for (int i = 0; i < days; i++) {
            DailyWeather day = dataList.get(i);
            // String.valueOf turns a null date into the text null, which splits into one part, so
            // month and day go out as 0 instead of throwing.
            String[] ymd = String.valueOf(day.date).split("-");
            buffer.put((byte) (ymd.length == 3 ? parse(ymd[1], 0) : 0));
            buffer.put((byte) (ymd.length == 3 ? parse(ymd[2], 0) : 0));
            // A missing or non-numeric code falls back to STATUS_SYNCING; parseInt throws
            // NumberFormatException on null too, so null takes the same path.
            buffer.put((byte) parse(day.weatherId, STATUS_SYNCING));
            // The casts keep the low eight bits: -5 becomes 0xFB, which a signed reader reads back
            // as -5.
            buffer.put((byte) day.minTemperature);
            buffer.put((byte) day.maxTemperature);
        }
        YfBtParamBytes param = new YfBtParamBytes();
        param.setData(buffer.array());
        return param;
    }

    private static int parse(String number, int fallback) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public String toString() {
        return "MultiDayWeatherForecastResult{result=" + getResult() + ", cityName='" + cityName + "', dataList=" + dataList + '}';
    }
}
