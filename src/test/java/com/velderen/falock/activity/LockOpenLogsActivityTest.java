/*
 * Tests the open-log screen of lock 4097. Three openings reported today are listed under one date
 * header, the date pickers refuse bad ranges, and pull gestures either reload the list or load the
 * next page. The screen and its inner list are kept in fields set by showLogs, and pulls are
 * driven by raw touch events. An empty result is recognised by the toast for server code 204.
 */
package com.velderen.falock.activity;

import static com.velderen.falock.activity.SendPwdActivityTest.daysFromNow;
import static com.velderen.falock.activity.SendPwdActivityTest.pick;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;
import com.velderen.falock.api.ErrorMessages;
import com.velderen.falock.api.LockApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LockOpenLogsActivityTest extends AppTest {

    /**
     * The log screen under test, rebuilt by each call to showLogs.
     */
    private LockOpenLogsActivity logs;
    /**
     * The ListView inside the pull-to-refresh wrapper. Its count and rows are what the assertions
     * read.
     */
    private ListView list;

    /** The lock opened three times; its log screen opened as the main screen's log icon does. */
    private void openLogs() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        for (int seq = 1; seq <= 3; seq++) {
            // A copy of the loop variable that a lambda is allowed to capture.
            int s = seq;
            // Three reports with sequence numbers 1, 2 and 3. The wait below expects exactly three
            // rows from them.
            call(cb -> LockApi.getInstance().reportOpenResult(4097, s, 1, cb));
        }
        showLogs();
        AppHost.waitUntil(() -> list.getCount() == 3);
    }

    private void showLogs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockOpenLogsActivity.class)
                .putExtra("lockId", 4097).putExtra("isManager", true);
        logs = Robolectric.buildActivity(LockOpenLogsActivity.class, intent).setup().get();
        // Child index 1 of the pull-to-refresh view is taken as its list, so a change to the
        // wrapper's children would break this lookup.
        list = (ListView) ((ViewGroup) logs.findViewById(R.id.list_open_logs)).getChildAt(1);
    }

    private void drag(float fromY, float toY) {
        ViewGroup view = logs.findViewById(R.id.list_open_logs);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events 50 ms apart at x = 10. Going from a small y to a large y pulls
        // down to reload; going the other way pulls up for the next page.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private void waitForToast(String text) throws Exception {
        AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsOpeningsUnderDayHeader() throws Exception {
        openLogs();
        // All three openings were reported just now, so the header must show today's date in this
        // pattern.
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        assertEquals(today, text(logs, R.id.tv_float_head));
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            // Only the first row of the day shows the floating date header; the rows below it hide
            // theirs.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.layout_float).getVisibility());
            assertEquals(logs.getString(R.string.open_logs_success),
                    ((TextView) row.findViewById(R.id.tv_open_way)).getText().toString());
        }
    }

    @Test
    public void startAfterTodayAndEndBeforeStartAreRefused() throws Exception {
        openLogs();
        // A start date of tomorrow is refused with a toast, and the label keeps its placeholder
        // text.
        pick(logs, R.id.layout_start_time, daysFromNow(1));
        assertEquals(logs.getString(R.string.open_logs_start_time_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(logs.getString(R.string.open_logs_start_time), text(logs, R.id.tv_start_time));
        pick(logs, R.id.layout_start_time, daysFromNow(-1));
        // With the start set to yesterday, an end date two days back falls before the start and is
        // refused in the same way.
        pick(logs, R.id.layout_end_time, daysFromNow(-2));
        assertEquals(logs.getString(R.string.open_logs_end_less_start_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(logs.getString(R.string.open_logs_end_time), text(logs, R.id.tv_end_time));
    }

    @Test
    public void rangeWithoutOpeningPulledDownShowsNoContent() throws Exception {
        openLogs();
        pick(logs, R.id.layout_start_time, daysFromNow(-2));
        pick(logs, R.id.layout_end_time, daysFromNow(-1));
        // The range from two days ago to yesterday excludes today's openings, so the pull-down
        // reload gets code 204 and empties the list.
        drag(20, 200);
        waitForToast(ErrorMessages.getMessage(204));
        assertEquals(0, list.getCount());
    }

    @Test
    public void pullUpAfterFailedFirstLoadEndsRefresh() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        // Stopping the server before the screen opens makes its first load fail. The test passes
        // once the pull-up's refresh indicator stops after that failure.
        server.stop();
        showLogs();
        AppHost.settle();
        drag(200, 20);
        PullToRefreshListView pull = logs.findViewById(R.id.list_open_logs);
        AppHost.waitUntil(() -> !pull.isRefreshing());
    }

    @Test
    public void pullUpPastLastPageLoadsNothingMore() throws Exception {
        openLogs();
        drag(200, 20);
        waitForToast(ErrorMessages.getMessage(204));
        // The toast is reset so the next assertion can only see a toast raised by the second pull.
        ShadowToast.reset();
        AppHost.settle();
        drag(200, 20);
        // The toast is checked right after the drag with no waiting, so the second pull past the
        // last page reports the end at once.
        assertEquals(ErrorMessages.getMessage(204), ShadowToast.getTextOfLatestToast());
        AppHost.idleFor(500);
        AppHost.settle();
        // Even after idling 500 ms, the list still holds the original three rows: the extra pulls
        // added nothing.
        assertEquals(3, list.getCount());
    }
}
