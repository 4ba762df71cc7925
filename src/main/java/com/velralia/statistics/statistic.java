package com.velralia.statistics;

/**
 * One statistics row: its label, its formatted value and an optional unit shown after the value.
 */
public class statistic {

    String name;
    String value;
    String unit = "";

    public statistic(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public statistic(String name, String value, String unit) {
        this(name, value);
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
