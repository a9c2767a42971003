package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's weather service: the 24-hour forecast (weather!getWeather24.do), the
 * daily forecast (wearable/weather!getWeatherDaily.do) and the city list
 * (weather!*weatherCityCollection.do). It keeps each city's weather (a test sets it through
 * setWeather) and answers for the city asked, its hours stamped from the current hour and its days
 * dated from today; the city list is the cities it keeps, with their pinyin.
 */
public final class WeatherEndpoints {
    /** The answer for a city the service has no weather for. */
    public static final int NO_SUCH_CITY = 3001;

    /** One city's weather: sun times, wind, the coming hours and the coming days. */
    public static final class CityWeather {
        final String pinyin;
        final String sunrise;
        final String sunset;
        final String wind;
        /** each {weatherId, temperature, airQuality, aqi, humidity} */
        final List<int[]> hours = new ArrayList<int[]>();
        /** each {weatherId, minTemperature, maxTemperature} */
        final List<int[]> days = new ArrayList<int[]>();

        public CityWeather(String pinyin, String sunrise, String sunset, String wind) {
            this.pinyin = pinyin;
            this.sunrise = sunrise;
            this.sunset = sunset;
            this.wind = wind;
        }

        public CityWeather hour(int weatherId, int temperature, int airQuality, int aqi, int humidity) {
            hours.add(new int[]{weatherId, temperature, airQuality, aqi, humidity});
            return this;
        }

        public CityWeather day(int weatherId, int minTemperature, int maxTemperature) {
            days.add(new int[]{weatherId, minTemperature, maxTemperature});
            return this;
        }
    }

    private static final Map<String, CityWeather> CITIES = new ConcurrentHashMap<String, CityWeather>();

    private WeatherEndpoints() {
    }

    /** Sets the weather the service gives for the city (its short name, e.g. "深圳"). */
    public static void setWeather(String city, CityWeather weather) {
        CITIES.put(city, weather);
    }

    public static void register(VendorServer server) {
        server.on("weather!getWeather24.do", request -> {
            CityWeather weather = find(request.params.get("cityName"));
            if (weather == null) {
                return VendorServer.fail(NO_SUCH_CITY, "no weather for city " + request.params.get("cityName"));
            }
            Calendar hour = Calendar.getInstance();
            hour.set(Calendar.MINUTE, 0);
            hour.set(Calendar.SECOND, 0);
            long firstHour = hour.getTimeInMillis() / 1000;
            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < weather.hours.size(); i++) {
                int[] h = weather.hours.get(i);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("time", firstHour + i * 3600L);
                item.put("weatherId", String.valueOf(h[0]));
                item.put("temperature", h[1]);
                item.put("airQuality", h[2]);
                item.put("aqi", h[3]);
                item.put("humidity", h[4]);
                dataList.add(item);
            }
            Map<String, Object> answer = VendorServer.ok();
            answer.put("timestamp", System.currentTimeMillis() / 1000);
            answer.put("sunrise", weather.sunrise);
            answer.put("sunset", weather.sunset);
            answer.put("wind", weather.wind);
            answer.put("dataList", dataList);
            return answer;
        });
        server.on("weather!getWeatherDaily.do", request -> {
            String city = request.params.get("cityName");
            CityWeather weather = find(city);
            if (weather == null) {
                return VendorServer.fail(NO_SUCH_CITY, "no weather for city " + city);
            }
            Calendar day = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
            for (int[] d : weather.days) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("date", format.format(day.getTime()));
                item.put("weatherId", String.valueOf(d[0]));
                item.put("minTemperature", d[1]);
                item.put("maxTemperature", d[2]);
                dataList.add(item);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            Map<String, Object> answer = VendorServer.ok();
            answer.put("cityName", city);
            answer.put("dataList", dataList);
            return answer;
        });
        server.on("weather!*weatherCityCollection.do", request -> {
            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, CityWeather> city : CITIES.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("city", city.getKey());
                item.put("pinyin", city.getValue().pinyin);
                dataList.add(item);
            }
            Map<String, Object> answer = VendorServer.ok();
            answer.put("dataList", dataList);
            return answer;
        });
    }

    /** The city's weather, also when asked by its full name ending in "市". */
    private static CityWeather find(String city) {
        if (city == null) {
            return null;
        }
        CityWeather weather = CITIES.get(city);
        return weather != null || !city.endsWith("市") ? weather : CITIES.get(city.substring(0, city.length() - 1));
    }
}
