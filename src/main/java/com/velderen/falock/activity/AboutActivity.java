/*
 * Shows the about screen. The website title is turned into a blue, underlined link to the website
 * address, and the toolbar title is set through the BaseActivity hook. Clicks from the WeChat text
 * and the upgrade button go to onClick. The activity registers itself with AppActivityManager on
 * create and removes itself on destroy.
 */
package com.velderen.falock.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderen.falock.R;
import com.velderen.falock.manager.AppActivityManager;

public class AboutActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity's override wraps the layout and runs initToolbarViews, so the title at the
        // end of the class is set during this call, before initViews.
        setContentView(R.layout.activity_about);

        initViews();

        // Paired with popActivity in onDestroy, so the manager holds this activity only while it
        // is alive.
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppActivityManager.getInstance().popActivity(this);
    }

    private void initViews() {
        TextView websiteTv = (TextView) findViewById(R.id.tv_website);
        TextView weixinTv = (TextView) findViewById(R.id.tv_weixin);
        Button upgradeButton = (Button) findViewById(R.id.btn_upgrade);

        String webAddress = getString(R.string.about_website3);
        String webTitle = getString(R.string.about_website2);
        SpannableString sp = new SpannableString(webTitle);
        // The URLSpan covers the whole title, so a tap anywhere on the text opens the address.
        sp.setSpan(new URLSpan(webAddress),0,webTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_blue)),0,
                webTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // SPAN_POINT_MARK only affects how the span grows if the text is edited; it has no effect
        // on static text.
        sp.setSpan(new UnderlineSpan(),0,webTitle.length(),Spannable.SPAN_POINT_MARK);
        websiteTv.setText(sp);
        // Without LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
        websiteTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Passing this works because BaseActivity implements View.OnClickListener; onClick below
        // tells the two views apart by id.
        weixinTv.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);

    }

    @Override
    public void initToolbarViews(Toolbar toolbar, TextView title, TextView rightView, ImageView rightImage, View spaceView) {
        super.initToolbarViews(toolbar, title, rightView, rightImage, spaceView);
        title.setText(getString(R.string.about_title));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_weixin:

                break;

            case R.id.btn_upgrade:

                break;
        }
    }

    @Override
    protected void onMessageReceived(Message message) {
        super.onMessageReceived(message);
    }
}
