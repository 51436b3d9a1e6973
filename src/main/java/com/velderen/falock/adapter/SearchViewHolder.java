/*
 * Caches a search row's name TextView so a recycled row skips findViewById.
 */
package com.velderen.falock.adapter;

import android.widget.TextView;

/*******************************************
 *	ViewHolder
 *******************************************/
class SearchViewHolder {
	TextView nameView;
}
