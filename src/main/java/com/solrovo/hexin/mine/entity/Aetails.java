/*
 * Plain holder for one detail record's amount, type and time, all kept as strings. Setters return
 * this for chaining, and toString prints the three fields in braces. Unlike its sibling beans it
 * is not Serializable.
 */
package com.solrovo.hexin.mine.entity;

/**
 * 描述：明细bin
 */
public class Aetails {

    public String Monry;
    public String Type;
    public String Time;

    public String getMonry() {
        return Monry;
    }

    public String getTime() {
        return Time;
    }

    public String getType() {
        return Type;
    }

    public Aetails setMonry(String monry) {
        Monry = monry;
        return this;
    }

    public Aetails setTime(String time) {
        Time = time;
        return this;
    }

    public Aetails setType(String type) {
        Type = type;
        return this;
    }

    @Override
    public String toString() {
        return "Aetails{" +
                "Monry='" + Monry + '\'' +
                ", Type='" + Type + '\'' +
                ", Time='" + Time + '\'' +
                '}';
    }
}
