/*
 * Value holder for one person. It has a no-arg constructor for JSON reading and a full
 * constructor, and its fields are read-only through getters. equals and hashCode use the same five
 * fields, so equal entries hash alike and collections that drop duplicates by equals behave
 * consistently.
 */
package com.dranono.android.kunappcollect.model;

/**
 * A collector (person) as kept in the "collectPersonnel" history list (Gson JSON). Two entries
 * are equal when all five fields are, so the history holds each person once.
 */
public class Personnelbean {
    private int Id;
    private String truename;
    private String nickname;
    private String phone;
    private String unit;

    public Personnelbean() {
    }

    public Personnelbean(int id, String truename, String nickname, String phone, String unit) {
        this.Id = id;
        this.truename = truename;
        this.nickname = nickname;
        this.phone = phone;
        this.unit = unit;
    }

    public int getId() {
        return Id;
    }

    public String getTruename() {
        return truename;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Personnelbean)) return false;
        Personnelbean p = (Personnelbean) o;
        // Example: two entries with Id 7, identical names and unit, and a null phone on both are
        // equal; change Id to 8 on one and they are not.
        return Id == p.Id && same(truename, p.truename) && same(nickname, p.nickname)
                && same(phone, p.phone) && same(unit, p.unit);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode accepts null elements, so a null field does not throw.
        return java.util.Arrays.hashCode(new Object[]{Id, truename, nickname, phone, unit});
    }

    /**
     * Null-aware comparison: two nulls match, but null against a value does not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
