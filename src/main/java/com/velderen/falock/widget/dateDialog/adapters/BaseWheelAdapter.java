/*
 * Gives wheel adapters default behaviour: no empty view, and a list of DataSetObservers created on
 * the first registration. Registering the same observer twice adds it twice, and unregistering
 * removes one occurrence; unregistering before any registration does nothing.
 */
package com.velderen.falock.widget.dateDialog.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Base wheel adapter.
 */
public abstract class BaseWheelAdapter implements WheelViewAdapter {

    /** List of data observers */
    private List<DataSetObserver> observers;

    @Override
    public View getEmptyView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }
    
}
