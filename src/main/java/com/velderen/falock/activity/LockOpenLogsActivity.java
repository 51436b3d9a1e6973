/*
 * Shows a lock's open records in a pull-to-refresh list grouped by day, with a date range chosen
 * through two date pickers. loadOpenLogs fetches pages of 20 from LockApi starting at a given
 * offset. Pulling down clears the shared logs list and reloads from 0, pulling up appends from
 * logs.size() while hasMore is true, and the search button reloads from 0 with the chosen range.
 * logs, hasMore and isLoadingMore are shared by the request callback, the list listeners and the
 * adapter, which draws a date header on the first row of each day. A floating header above the
 * list shows the first visible row's date and is pushed up by the next day's header while
 * scrolling.
 */
package com.velderen.falock.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.ErrorMessages;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.OpenLogs;
import com.velderen.falock.bean.OpenLogsObj;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.DateUtil;
import com.velderen.falock.widget.DatePickerDialog;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Configuration page to filter opening logs, and the result page.
 * 
 */
public class LockOpenLogsActivity extends BaseActivity {
	private PullToRefreshListView logList;
	private LogsAdapter adapter;
	private ArrayList<OpenLogs> logs;
	/**
	 * Whether the logs are shown to the lock manager, who sees nicknames.
	 */
	private boolean isManager;
	/**
	 * The id of the lock being requested.
	 */
	private int lockId;
	
	/**
	 * True after a pull-up has asked for another page; while it is true, a reply does not reset
	 * the floating header from the first entry.
	 */
	private boolean isLoadingMore;
	/**
	 * Set to false by a 204 reply and back to true by any 200 reply; while it is false, pull-up
	 * does not ask the server.
	 */
	private boolean hasMore;
	
	private LinearLayout floatLayout;

	private TextView floatHeadView;

	/**
	 * Starts at -1, so the first onScroll call always counts as a change and sets the floating
	 * header text.
	 */
	private int lastFirstVisible = -1;
	
	private TextView startTimeView;
	
	private TextView endTimeView;
	
	/**
	 * startTime and endTime hold epoch seconds, and -1 means not chosen yet; the first load sends
	 * -1 for both.
	 */
	private int startTime = -1;
	
	private int endTime = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lock_open_logs);
		
		// Without a network only the no-network notice is shown; context, the views, the first
		// load and the AppActivityManager registration are all skipped.
		if(!isNetworkConnected()) {
			findViewById(R.id.tv_no_net).setVisibility(View.VISIBLE);
			return;
		}
		
		context = this;
		
		isLoadingMore = false;
		hasMore = true;

		lockId = getIntent().getIntExtra("lockId", 0);
		isManager = getIntent().getBooleanExtra("isManager", false);
		loadOpenLogs(lockId, 0, startTime, endTime);

		initViews();
		
		AppActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppActivityManager.getInstance().popActivity(this);
	}

	private void initViews() {
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		endTimeView = (TextView) findViewById(R.id.tv_end_time);
		
		floatLayout = (LinearLayout) findViewById(R.id.layout_float);
		floatHeadView = (TextView) findViewById(R.id.tv_float_head);

		logList = (PullToRefreshListView) findViewById(R.id.list_open_logs);
		
		TextView searchBtn = (TextView) findViewById(R.id.tv_search);

		initTimeLabels();
		
		searchBtn.setOnClickListener(this);
		
		findViewById(R.id.layout_start_time).setOnClickListener(this);
		findViewById(R.id.layout_end_time).setOnClickListener(this);
		
		// Mode.BOTH enables pull-down, which reloads from the start, and pull-up, which loads the
		// next page.
		logList.setMode(Mode.BOTH);
		logList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				// The floating header is hidden while the list is pulled down from the top and
				// shown again when the pull resets.
				if(direction == Mode.PULL_FROM_START) {
					if(state == State.PULL_TO_REFRESH) {
						floatLayout.setVisibility(View.GONE);
					} else if(state == State.RESET) {
						floatLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		
		});
		logList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The request is sent before logs is cleared; clearing and resetting isLoadingMore
				// make the reply be handled as a fresh first page.
				loadOpenLogs(lockId, 0, startTime, endTime);
				if(logs != null) {
					logs.clear();	
				}
				floatHeadView.setText("");
				isLoadingMore = false;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no more pages, the refresh indicator is closed after 500 ms through
				// postDelayed and the 204 message is shown.
				if (!hasMore) {
					logList.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							logList.onRefreshComplete();
						}
					}, 500);
					
					ToastUtils.show(context, ErrorMessages.getMessage(204));
				} else {
					if(logs != null) {
						// The offset is the number of rows already held, e.g. 40 after two pages
						// of 20, so the server returns the next 20.
						loadOpenLogs(lockId, logs.size(), startTime, endTime);	
						isLoadingMore = true;
					} else {
						// No first page yet (its load failed): nothing to page on.
						logList.onRefreshComplete();
					}
				}				
			}
		
		});
		adapter = new LogsAdapter();
		logList.setAdapter(adapter);
		
		logList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Gets the day of the first visible row and the index of the first later row whose
				// day differs, or -1.
				String currentDate = adapter.getDateOf(firstVisibleItem);
				int nextBoundaryItem = adapter.findNextDateBoundary(currentDate, firstVisibleItem);
		
				// When the first visible row changes, the floating header is moved back to margin
				// 0 and its text is set to that row's day.
				if(firstVisibleItem != lastFirstVisible) {
					MarginLayoutParams lp = (MarginLayoutParams)floatLayout.getLayoutParams();
					lp.topMargin = 0;
					floatLayout.setLayoutParams(lp);
					
					try {
						if(!TextUtils.isEmpty(currentDate)) {
							// The day part is the text before the first space; its first two
							// hyphens are replaced by 年 and 月, and 日 is appended.
							String displayDate = currentDate.split(" ")[0].replaceFirst("-", "年").replaceFirst("-", "月");
							floatHeadView.setText(displayDate + "日");
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				// The header moves only when the row right after the first visible one starts a
				// new day.
				if(nextBoundaryItem == firstVisibleItem + 1) {
					View firstChild = view.getChildAt(0);
					if(firstChild != null) {
						// push the floating date header up as the next date group reaches it
						int floatHeight = floatLayout.getHeight();
						int top = firstChild.getBottom();
						
						MarginLayoutParams lp = (MarginLayoutParams)floatLayout.getLayoutParams();
						// The header is shifted up by its overlap: with a header height of 60 and
						// the first child ending at 45, topMargin becomes -15. Once the child's
						// bottom reaches 60 or more, the margin goes back to 0.
						if(top < floatHeight) {
							lp.topMargin = top - floatHeight;
							floatLayout.setLayoutParams(lp);
						} else if(lp.topMargin != 0) {
							lp.topMargin = 0;
							floatLayout.setLayoutParams(lp);
						}
					}
				}
				
				lastFirstVisible = firstVisibleItem;
			}
		});
	}
	
	private void initTimeLabels() {
		startTimeView.setText(getString(R.string.open_logs_start_time));
		endTimeView.setText(getString(R.string.open_logs_end_time));
	}

	@Override
	public void initToolbarViews(Toolbar toolbar, TextView tvTitle,
			TextView rightView, ImageView rightImage, View spaceView) {
		super.initToolbarViews(toolbar, tvTitle, rightView, rightImage, spaceView);
		
		tvTitle.setText(getString(R.string.open_logs_title));
	}

	/**
	 * Requests 20 entries from index startNum within the given range in seconds; every reply and
	 * every failure first closes a running refresh indicator.
	 */
	private void loadOpenLogs(int lockId, int startNum, int startTimeSec, int endTimeSec) {
		LockApi.getInstance().getOpenLogs(lockId, startNum, 20, startTimeSec, endTimeSec, new ApiCallback() {
			
			@Override
			public void onResponse(int code, String message, String response) {
				if(logList.isRefreshing()) {
					logList.onRefreshComplete();
				}

				if(code == 200) {
					// Any 200 reply turns paging back on, even one with fewer than 20 rows; only a
					// 204 turns it off.
					hasMore = true;
					OpenLogsObj obj = JsonParser.parseOpenLogs(response);
					// An unparsable body or a missing list returns before notifyDataSetChanged,
					// leaving the list as it was.
					if(obj == null || obj.getList() == null)
						return;
					
					if(logs != null) {
						logs.addAll(obj.getList());
					} else {
						// On the first load the parsed list itself becomes logs; later pages are
						// appended to it.
						logs = obj.getList();
					}
					
					if(logs != null) {
						// The header is taken from the first entry only on a fresh load that has
						// one, not when a page is appended.
						if(!isLoadingMore && !logs.isEmpty()) {
							// The header date comes from the part of created_at before its first
							// space.
							String splitTime = logs.get(0).getCreated_at().split(" ")[0];
							try {
								if(!TextUtils.isEmpty(splitTime)) {
									String timeStr = splitTime.replaceFirst("-", "年").replaceFirst("-", "月");
									floatHeadView.setText(timeStr + "日");
								}	
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						
						adapter.notifyDataSetChanged();
					}
				} else if (code == 204) {
					ToastUtils.show(context, ErrorMessages.getMessage(204));
					hasMore = false;
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				if(logList.isRefreshing()) {
					logList.onRefreshComplete();
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()) {
			case R.id.layout_start_time:
				// The start picker rejects dates after today; an accepted date is stored as
				// DateUtil.parseDate's value divided by 1000, and the dialog is dismissed only
				// then.
				final DatePickerDialog startTimeDialog = new DatePickerDialog(context, false);
				startTimeDialog.setTitle(getString(R.string.open_logs_start_time));
				startTimeDialog.setListener(new DatePickerDialog.DatePickerListener() {
					
					@Override
					public void onDateSelected(String selectedDate) {
						long date = DateUtil.parseDate(selectedDate);
						long currentDate = DateUtil.parseDate(DateUtil.getCurrentDate());
						if(date > currentDate) {
							Toast.makeText(context, getString(R.string.open_logs_start_time_tips), Toast.LENGTH_LONG).show();
						} else {
							startTime = (int)(date / 1000);
							startTimeView.setText(selectedDate);
							
							startTimeDialog.dismiss();
						}
					}
				});
				startTimeDialog.showPicker();
				break;
			case R.id.layout_end_time:
				final DatePickerDialog endTimeDialog = new DatePickerDialog(context, false);
				endTimeDialog.setTitle(getString(R.string.open_logs_end_time));
				endTimeDialog.setListener(new DatePickerDialog.DatePickerListener() {
					
					@Override
					public void onDateSelected(String selectedDate) {
						// Appending 23:59:59 makes the end bound cover the whole chosen day. While
						// startTime is still -1, any end date passes the check below.
						long endDate = DateUtil.parseDateWithFormat(selectedDate + " 23:59:59", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
						int selectedEnd = (int)(endDate / 1000);
						if(selectedEnd < startTime) {
							Toast.makeText(context, getString(R.string.open_logs_end_less_start_tips), Toast.LENGTH_LONG).show();
						} else {
							endTime = selectedEnd;
							endTimeView.setText(selectedDate);
							
							endTimeDialog.dismiss();
						}
						
					}
				});
				endTimeDialog.showPicker();

				break;
				
			case R.id.tv_search:
				// Search needs both bounds chosen and a start no later than the end; this is
				// checked again here because the start may change after the end was picked.
				if(startTime == -1) {
					Toast.makeText(context, getString(R.string.open_logs_choose_start_time), Toast.LENGTH_LONG).show();
					return;
				}
				
				if(endTime == -1) {
					Toast.makeText(context, getString(R.string.open_logs_choose_end_time), Toast.LENGTH_LONG).show();
					return;
				}
				
				if(startTime > endTime) {
					Toast.makeText(context, getString(R.string.open_logs_end_less_start_tips), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Clearing logs and resetting isLoadingMore before the request makes the reply
				// refill the list from offset 0 and set the floating header again.
				if(logs != null) {
					logs.clear();
				}
				floatHeadView.setText("");
				isLoadingMore = false;
				adapter.notifyDataSetChanged();
				
				loadOpenLogs(lockId, 0, startTime, endTime);
				break;
		}
	}

	/**
	 * Adapter over the shared logs list; it reads the activity's fields directly, so it sees every
	 * clear and append once notified.
	 */
	class LogsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return logs == null ? 0 : logs.size();
		}

		@Override
		public Object getItem(int position) {
			// With no list, the item returned is the Integer 0.
			return logs == null ? 0 : logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			LogViewHolder holder = null;
			if(view == null) {
				holder = new LogViewHolder();

				// Inflated without a parent; each row has its own date header block and divider.
				view = LayoutInflater.from(context).inflate(R.layout.item_lock_open_logs, null);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.openWayView = (TextView) view.findViewById(R.id.tv_open_way);
				holder.openTimeView = (TextView) view.findViewById(R.id.tv_open_time);
				
				holder.floatLayout = (LinearLayout) view.findViewById(R.id.layout_float);
				holder.floatHeadView = (TextView) view.findViewById(R.id.tv_float_head);
				holder.divider = view.findViewById(R.id.divider);
				
				view.setTag(holder);
			} else {
				holder = (LogViewHolder) view.getTag();
			}
			
			OpenLogs log = logs.get(position);
			// A row shows its date header, and hides its divider, only when it is the first row
			// with its day as found by findDateStartPosition; every other row shows the divider
			// instead.
			if(position == findDateStartPosition(log.getCreated_at())) {
				holder.floatLayout.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
				
				try {
					String displayDate = log.getCreated_at().split(" ")[0].replaceFirst("-", "年").replaceFirst("-", "月");
					holder.floatHeadView.setText(displayDate + "日");	
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.floatLayout.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			}

			if(isManager) {
				holder.nameView.setText(log.getNick_name());
			} else {
				holder.nameView.setText(log.getName());
			}
			int type = log.getType();
			String way = null;
			// Types 11 to 14 each map to their own string; any other type shows an empty label.
			switch (type) {
				case 11:
					way = getString(R.string.open_logs_secret);
					break;
				case 12: 
					way = getString(R.string.open_logs_pwd);
					break;
				case 13:
					way = getString(R.string.open_logs_success);
					break;
				case 14:
					way = getString(R.string.open_logs_fail);
					break;
				default: 
					way = "";
					break;
			}
			holder.openWayView.setText(way);
			String time = log.getCreated_at();
			if(!TextUtils.isEmpty(time)) {
				try {
					// The row's time is the part of created_at after its first space.
					holder.openTimeView.setText(time.split(" ")[1]);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		
			return view;
		}
		
		/**
		 * Linear scan for the first index whose day part equals that of date, or -1. For rows
		 * already grouped by day this is the first row of the group. It runs for every bound row,
		 * so its cost grows with the list size.
		 */
		public int findDateStartPosition(String date) {
			if(TextUtils.isEmpty(date))
				return -1;
			
			String dateStr = date.split(" ")[0];
			for(int i = 0; i < logs.size(); i++) {
				String itemDate = logs.get(i).getCreated_at().split(" ")[0];
				if(dateStr.equals(itemDate))
					return i;
			}
			
			return -1;
		}
		
		/**
		 * Returns the first index from startPosition onward whose day part differs from
		 * currentDate. Returns -1 for empty input, an out-of-range start, or when every remaining
		 * entry shares the day.
		 */
		public int findNextDateBoundary(String currentDate, int startPosition) {
			if(TextUtils.isEmpty(currentDate))
				return -1;
			
			if(startPosition >= logs.size())
				return -1;
			
			String targetDate = currentDate.split(" ")[0];
			for(int i = startPosition; i < logs.size(); i++) {
				String currentItemDate = logs.get(i).getCreated_at().split(" ")[0];
				if(!targetDate.equals(currentItemDate)) {
					return i;
				}
			}
	
			return -1;
		}
		
		/**
		 * When logs is non-empty, position must be a valid index; a null or empty list gives the
		 * empty string, which makes findNextDateBoundary return -1.
		 */
		public String getDateOf(int position) {
			if(logs != null && logs.size() != 0) {
				return logs.get(position).getCreated_at().split(" ")[0];
			}
			
			return "";
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
	
	/**
	 * Child views of one row, kept in the row view's tag so recycled rows skip findViewById.
	 */
	class LogViewHolder {
		TextView nameView;
		TextView openWayView;
		TextView openTimeView;
		LinearLayout floatLayout;
		TextView floatHeadView;
		View divider;
	}
}
