package com.yf.smart.weloopx.core.model.net.entity;

/**
 * Plain holder of one named value with its unit, type, level and display texts. label, summary and
 * detail have getters only, so only code in this package or reflection can fill them.
 */
public class NetEntity {
    String name;
    String value;
    int type;
    String unit;
    String label;
    String summary;
    String detail;
    int level;
    String extra;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLabel() {
        return label;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
