/*
 * Holds a city forecast from the server and turns it into the two Bluetooth weather parameters.
 * toYfBtParamWeatherFor24H packs a little-endian packet of city, sunrise, sunset, an offset and
 * one six-byte record per usable forecast entry. toYfBtParamWeather picks a single entry for the
 * current-weather parameter. The 24-hour packer fills an empty sunrise or sunset through the
 * setters, so it changes the object.
 */
package com.yf.smart.weloopx.core.model.net.result;

import android.text.TextUtils;

import com.yf.lib.bluetooth.protocol.param.BtWeather24hParam;
import com.yf.lib.bluetooth.protocol.param.BtWeatherParam;
import com.yf.lib.util.ByteUtils;
import com.yf.lib.util.TimeUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.ConfigModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;

public class ForecastWeatherResult extends ServerResult {

    private static final String TAG = "ForecastWeatherResult";
    private String sunrise = "", sunset = "";
    private String cityName = "";
    private long timestamp;
    private String wind = "";
    private List<ForecastWeatherData> dataList;
    /**
     * Set by its initializer from ConfigModel when the object is constructed, not from the
     * response, and written unchanged as the offset byte.
     */
    private int timeOffset = ConfigModel.getInstance().getNightRunRiseSetEarly();
    /**
     * One hour in seconds; entries whose time is up to this much in the past still count as
     * current.
     */
    private static final long SECOND_OF_HOUR = 60 * 60;// (s)
    private static final int STATUS_SYNCING = 134;
    private static final String DEFAULT_SUNRISE_VALUE = "06:00";
    private static final String DEFAULT_SUNSET_VALUE = "18:00";


    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public List<ForecastWeatherData> getDataList() {
        return dataList;
    }

    public void setDataList(List<ForecastWeatherData> dataList) {
        this.dataList = dataList;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    @Override
    public String toString() {
        return "ForecastWeatherResult{" + "timestamp=" + timestamp + ", sunrise='" + sunrise + '\'' + ", sunset='" + sunset + '\'' + ", cityName='" + cityName + '\'' + ", wind='" + wind + '\'' + ", timeOffset=" + timeOffset + ", dataList=" + dataList + '}';
    }

    public BtWeather24hParam toYfBtParamWeatherFor24H() {
        BtWeather24hParam yfParam = new BtWeather24hParam();
        int dataSize = dataList.size();
        // Layout: 8 city + 4 sunrise/sunset + 1 offset + 1 hour count + 6 per hour. For 24 hours:
        // 14 + 144 = 158 bytes; at least one hour, for the placeholder. dataList must not be null here.
        ByteBuffer buffer = ByteBuffer.allocate(8 + 5 + 1 + Math.max(dataSize, 1) * 6);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        Charset charst = Charset.forName("gb2312");

        // truncateString cuts the name to 8 bytes in GB2312, and a shorter result is copied into a
        // fresh zero-filled 8-byte buffer; a 4-byte name, for instance, is followed by 4 zero
        // bytes.
        byte[] citybuff = ByteUtils.truncateString(getCityName(), 8, charst).getBytes(charst);
        if (citybuff.length < 8) {//补空
            ByteBuffer extend = ByteBuffer.allocate(8);
            extend.order(ByteOrder.LITTLE_ENDIAN);
            extend.put(citybuff);//自动添空
            citybuff = extend.array();// 0 padding , 8bytes:city name
        }
        buffer.put(citybuff);
        // Empty times are replaced through the setters, so after this call getSunrise and
        // getSunset return the defaults.
        if (getSunrise().isEmpty()) {
            setSunrise(DEFAULT_SUNRISE_VALUE);
        }
        if (getSunset().isEmpty()) {
            setSunset(DEFAULT_SUNSET_VALUE);
        }
        int[] sunriseHourMin = TimeUtils.parseTimeOfDay(getSunrise());
        buffer.put((byte) sunriseHourMin[0]);
        buffer.put((byte) sunriseHourMin[1]);//2: sunRise H,Min
        int[] sunsetHourMin = TimeUtils.parseTimeOfDay(getSunset());
        buffer.put((byte) sunsetHourMin[0]);
        buffer.put((byte) sunsetHourMin[1]);//2: sunset H,Min
        buffer.put((byte) timeOffset);         //1: TimeOffset
        //1: Hour Count
        if ((dataList != null && !TextUtils.isEmpty(getCityName()))) {
            // 1: city valid
            buffer.put((byte) dataList.size());

            // The count written just above is the full list size, taken before old or bad entries
            // are dropped; it is corrected once they are.
            for (ForecastWeatherData item : dataList) {
                long now = System.currentTimeMillis() / 1000;
                // Item times are compared as epoch seconds: with now at 10000, an item at 6400 or
                // later is written and one at 6399 is skipped.
                if (now - SECOND_OF_HOUR <= item.getTime()) {//跳过过期数据
                    try {
                        // The id is parsed before anything is written, so a non-numeric id skips
                        // the whole record and leaves no partial bytes.
                        buffer.put((byte) Integer.valueOf(item.getWeatherId()).intValue());  //1 : weather
                    } catch (NumberFormatException e) {
                        Logger.debug(TAG, "天气id异常： (" + item.getWeatherId() + ")");
                        continue;
                    }
                    buffer.put((byte) item.getTemperature());          //1 : temperature
                    buffer.put((byte) item.getAirQuality());           //1 : AirQuality
                    buffer.putShort(item.getAqi());                    //2 : AQI
                    buffer.put((byte) item.getHumidity());             //1:humility
                }
            }

            ((Buffer) buffer).flip();//Hour Count 需要重新保存
            // After flip, the limit equals the bytes written, so tmp.length is 14 plus 6 per
            // record. For example, 24 entries with 3 dropped give 140 bytes and a count of (140 -
            // 14) / 6 = 21.
            byte[] tmp = new byte[buffer.limit()];
            buffer.get(tmp);

            // Writes the count of hours actually written at offset 13 (8 + 5).
            buffer.put(13, (byte) ((tmp.length - 14) / 6));//1: Hour Count

            // The whole backing array is passed on, sized for every entry, so the slots of dropped
            // records stay zero after the written data.
            yfParam.setData(buffer.array());
        } else {
            // no usable city: a single placeholder entry
            buffer.put((byte) 0x01);   //1 : city valid
            // 0x86 equals STATUS_SYNCING (134); only five of the six record bytes are written, so
            // the last one stays zero.
            buffer.put((byte) 0x86);        //1 : weather
            buffer.put((byte) 0x00);         //1 : temperature
            buffer.put((byte) 0x00);         //1 : AirQuality
            buffer.putShort((short) 0x0);    //2 : AQI

            yfParam.setData(buffer.array());
        }
        return yfParam;
    }

    public boolean isInvalid() {
        // Also true for an empty list with a city, a case the 24-hour packer still sends as a
        // packet with a zero hour count.
        if (dataList == null || dataList.size() == 0 || TextUtils.isEmpty(cityName)) {
            return true;
        }
        return false;
    }

    public BtWeatherParam toYfBtParamWeather() {
        BtWeatherParam yfParam = new BtWeatherParam();
        ForecastWeatherData findData = null;
        // findData is reassigned on every pass, so when no entry is recent enough the last one is
        // used. For example, with threshold 6400 and times 5000, 7000 and 9000, the loop stops at
        // 7000.
        for (ForecastWeatherData item : dataList) {
            long systemTime = System.currentTimeMillis() / 1000 - SECOND_OF_HOUR;
            Logger.debug(TAG, "systemTime = " + systemTime + " timestamp = " + timestamp);
            findData = item;
            if (systemTime < findData.getTime()) {
                break;
            }

        }
        // findData is null only when dataList is empty; the syncing id is then sent with
        // temperature 14, air quality 2 and AQI 24.
        if (findData == null) {
            yfParam.setWeatherId(STATUS_SYNCING);
            yfParam.setTemperature(14);
            yfParam.setAirQuality(2);
            yfParam.setAqi((short) 24);
        } else {
            try {
                yfParam.setWeatherId(Integer.valueOf(findData.getWeatherId()));
            } catch (NumberFormatException e) {
                Logger.debug(TAG, "天气id异常： (" + findData.getWeatherId() + ")");
                yfParam.setWeatherId(STATUS_SYNCING);
            }
            yfParam.setTemperature(findData.getTemperature());
            yfParam.setAirQuality(findData.getAirQuality());
            yfParam.setAqi(findData.getAqi());
        }
        yfParam.setCityName(getCityName());
        yfParam.setWind(getWind());
        yfParam.setReserved("");

        return yfParam;
    }
}
