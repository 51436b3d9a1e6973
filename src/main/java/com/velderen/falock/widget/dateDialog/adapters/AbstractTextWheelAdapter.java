package com.velderen.falock.widget.dateDialog.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class AbstractTextWheelAdapter extends BaseWheelAdapter {
	// Text settings
	private int textSize = 14;
	private int textColor = 0xff929292;
	
	// Current value & label text color
	private int selectedTextColor = 0xff0091ea;
	
	// Current value & label text size
	private int selectedTextSize = 24;
	
	// Items text size
	private int itemTextSize = 24;

	// No resource: no view is created.
	public static final int NO_RESOURCE = 0;

	// Text view resource. Used as a default view for adapter.
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	// Current context
	protected Context context;
	// Layout inflater
	protected LayoutInflater inflater;

	// Items resources
	protected int itemResource;
	protected int itemTextResource;
	protected int emptyItemResource;

	// Index of the current item
	private int currentItem = 0;
	// Cache of wheel item text views
	private ArrayList<View> itemViews = new ArrayList<View>();
	public ArrayList<View> getItemViews() {
		return itemViews;
	}

	/**
	 * Constructor
	 * @param context the current context
	 * @param itemResource the item layout resource Id
	 * @param itemTextResource the text view resource Id in the item layout
	 * @param _currentItem the index of current select data
	 * @param _selectedTextSize the selected item text size
	 * @param _textSize the text size of the other items
	 */
	protected AbstractTextWheelAdapter(Context context,
			int itemResource, int itemTextResource, int _currentItem, int _selectedTextSize, int _textSize) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		this.currentItem = _currentItem;
		selectedTextSize = _selectedTextSize;
		textSize = _textSize;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		View view = null;
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = createView(itemResource, parent);
			}
			TextView textView = findTextView(convertView, itemTextResource);
			if (!itemViews.contains(textView))
			    itemViews.add(textView);
			if (textView != null) {
				CharSequence text = getItemText(index);
				if (text == null) {
					text = "";
				}
				textView.setText(text);	
				
				if (index == currentItem){
					textView.setTextSize(selectedTextSize);
					textView.setTextColor(selectedTextColor);
				}else {
					textView.setTextSize(textSize);
					textView.setTextColor(textColor);
				}
				if (itemResource == TEXT_VIEW_ITEM_RESOURCE) {
					configureTextView(textView);
				}
			}

			view = convertView;
		}
		
		return view;
	}
	
	@Override
	public View getEmptyView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(emptyItemResource, parent);
		}
		if (emptyItemResource == TEXT_VIEW_ITEM_RESOURCE && convertView
				instanceof TextView) {
			configureTextView((TextView) convertView);
		}

		return convertView;
	}
	
	/**
	 * Configures text view. Is called for the TEXT_VIEW_ITEM_RESOURCE views.
	 * @param view the text view to be configured
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(itemTextSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}
	
	/**
	 * Loads a text view from view
	 * @param view the text view or layout containing it
	 * @param textResource the text resource Id in layout
	 * @return the loaded text view
	 */
	private TextView findTextView(View view, int textResource) {
		TextView text = null;
		try {
			if (textResource == NO_RESOURCE && view instanceof TextView) {
				text = (TextView) view;
			} else if (textResource != NO_RESOURCE) {
				text = (TextView) view.findViewById(textResource);
			}
		} catch (ClassCastException e) {
			Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"AbstractWheelAdapter requires the resource ID to be a TextView", e);
		}
		
		return text;
	}

	/**
	 * Loads view from resources
	 * @param resource the resource Id
	 * @return the loaded view or null if resource is not set
	 */
	private View createView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}

	/**
	 * Returns text for specified item
	 * @param index the item index
	 * @return the text of specified items
	 */
	protected abstract CharSequence getItemText(int index);

}
