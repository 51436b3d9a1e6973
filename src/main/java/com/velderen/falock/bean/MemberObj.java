/*
 * Pairs a total count with a Member list; total is never computed from the list, so a total of 40
 * beside 10 members is kept as given.
 */
package com.velderen.falock.bean;

import java.util.ArrayList;

public class MemberObj {

    private int total;
    private ArrayList<Member> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the list itself, or null until it is set.
     */
    public ArrayList<Member> getMembers() {
        return list;
    }

    public void setMembers(ArrayList<Member> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "MemberObj{" +
                "total=" + total +
                ", list=" + list +
                '}';
    }
}
