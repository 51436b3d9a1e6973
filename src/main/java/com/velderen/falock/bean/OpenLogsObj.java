/*
 * Pairs a total count with an OpenLogs list; the two are set independently, so the count need not
 * equal the list's size.
 */
package com.velderen.falock.bean;

import java.util.ArrayList;

public class OpenLogsObj {

    private int total;
    private ArrayList<OpenLogs> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the stored list itself, or null until setList is called.
     */
    public ArrayList<OpenLogs> getList() {
        return list;
    }

    public void setList(ArrayList<OpenLogs> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "OpenLogsObj{" +
                "total=" + total +
                ", list=" + list +
                '}';
    }
}
