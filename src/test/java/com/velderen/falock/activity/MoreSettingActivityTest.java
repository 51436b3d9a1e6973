/*
 * Checks the "more settings" screen. Its action-bar back arrow must finish it. The about page,
 * reached from the settings tab, shows a website label whose link target comes from a separate
 * string. Feedback is refused while empty and otherwise reaches the test server.
 */
package com.velderen.falock.activity;

import static com.velderen.falock.activity.SettingFragmentTest.openSettingTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;

public class MoreSettingActivityTest extends AppTest {

    @Test
    public void backArrowClosesScreen() throws Exception {
        AppCompatActivity more = start(MoreSettingActivity.class);
        ActionBar bar = more.getSupportActionBar();
        // Masking with DISPLAY_HOME_AS_UP isolates that flag from the other display options, so it
        // only checks that the up arrow is shown.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(more).clickMenuItem(android.R.id.home);
        assertTrue(more.isFinishing());
    }

    @Test
    public void aboutShowsWebsiteLink() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Activity main = openSettingTab();
        // The settings tab's right image opens the more-settings screen.
        click(main, R.id.img_right);
        Activity more = AppHost.follow(main);
        click(more, R.id.tv_about_us);
        Activity about = AppHost.follow(more);
        TextView website = about.findViewById(R.id.tv_website);
        assertEquals(about.getString(R.string.about_website2), website.getText().toString());
        // The label text and its link URL come from different strings, so the first URLSpan is
        // checked apart from the displayed text.
        URLSpan[] links = ((Spanned) website.getText()).getSpans(0, website.length(), URLSpan.class);
        assertEquals(about.getString(R.string.about_website3), links[0].getURL());
    }

    @Test
    public void feedbackNeedsContentAndReachesServer() throws Exception {
        signIn("13800000001", "secret");
        Activity more = start(MoreSettingActivity.class);
        click(more, R.id.tv_feedback);
        Activity feedback = AppHost.follow(more);
        click(feedback, R.id.btn_commit);
        // Committing with no content shows the tip and sends nothing to the server.
        assertEquals(feedback.getString(R.string.feedback_error_tips), text(feedback, R.id.tv_error_tips));
        assertTrue(server.feedbacks.isEmpty());

        type(feedback, R.id.et_feedback, "开锁有点慢");
        type(feedback, R.id.et_contact, "13800000001");
        click(feedback, R.id.btn_commit);
        // A good commit finishes the screen, after which the server holds the content and contact
        // exactly as typed.
        AppHost.waitUntil(feedback::isFinishing);
        assertEquals("开锁有点慢", server.feedbacks.get(0).content);
        assertEquals("13800000001", server.feedbacks.get(0).contact_info);
    }
}
