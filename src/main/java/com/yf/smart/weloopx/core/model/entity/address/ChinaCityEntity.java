/*
 * Holds a city name and its pinyin. getPinyin turns a null into an empty string so getSection can
 * index it safely, and getSection yields the bucket that groups cities.
 */
package com.yf.smart.weloopx.core.model.entity.address;

import java.io.Serializable;
import java.util.Locale;

/**
 * One city of the server's city list: its name and its pinyin, whose first letter is the city's
 * A-Z section.
 */
public class ChinaCityEntity implements Serializable {
    private String city;
    private String pinyin;

    public String getCity() {
        return city;
    }

    public String getPinyin() {
        return pinyin == null ? "" : pinyin;
    }

    /**
     * The upper-case first letter of the pinyin, or "#" when it does not start with a letter.
     */
    public String getSection() {
        // Locale.US keeps "i" mapping to "I" whatever the device locale; "beijing" gives "B",
        // while an empty pinyin or one starting "1" gives "#".
        String letter = getPinyin().isEmpty() ? "#" : getPinyin().substring(0, 1).toUpperCase(Locale.US);
        return letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter : "#";
    }
}
