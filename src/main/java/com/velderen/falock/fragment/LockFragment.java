/*
 * Shows one lock's controls and details: lock id, last known battery level and member count, plus
 * entries to open the lock, send a password, open by face and, in test mode, initialise it. The
 * lock comes from a MainActivity.LockInfoBinder that newInstance stores in the arguments and
 * onCreate reads back. Clicks that need the host are forwarded as integer action codes through
 * LockActionListener. The host drives the screen back through the public setters, such as
 * setOpenLockEnabled, setPower, setStatusText and stopRefreshing.
 */
package com.velderen.falock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velderen.falock.R;
import com.velderen.falock.activity.FaceLockActivity;
import com.velderen.falock.activity.MainActivity;
import com.velderen.falock.activity.SendPwdActivity;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.MemberObj;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.config.ServerConfig;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;

public class LockFragment extends Fragment implements View.OnClickListener {

  /**
   * Key under which newInstance stores the binder and onCreate reads it back.
   */
  private static final String ARG_LOCK_BINDER = "param1";

  /**
   * Set only in onCreate from the binder; initViews, loadMemberCount and onClick dereference it,
   * so the fragment must be built through newInstance.
   */
  private SimpleLockInfo lockInfo;
  private PullToRefreshScrollView scrollView;
  private ImageButton openLockButton;
  private TextView openLockText;
  private TextView statusText;
  private TextView faceOpenText;
  private TextView powerText;
  private TextView memberText;

  /**
   * The attached host, cast in onAttach and cleared in onDetach; notifyListener drops actions
   * while it is null.
   */
  private LockActionListener listener;

  public LockFragment() {
  }

  /**
   * Stores the binder as an IBinder in the arguments Bundle; onCreate casts it back to
   * LockInfoBinder to obtain the lock info.
   */
  public static LockFragment newInstance(MainActivity.LockInfoBinder binder) {
    LockFragment fragment = new LockFragment();
    Bundle args = new Bundle();
    args.putBinder(ARG_LOCK_BINDER, binder);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      MainActivity.LockInfoBinder binder =
          (MainActivity.LockInfoBinder) getArguments().getBinder(ARG_LOCK_BINDER);
      if (binder != null) {
        lockInfo = binder.getLockInfo();
      }
    }
  }

  private void loadMemberCount() {
    // Calls getLockMembers with 0 and 1000 but uses only the total from the parsed result; network
    // failures are ignored, leaving the member text unchanged.
    LockApi.getInstance().getLockMembers(lockInfo.getLock_id(), 0, 1000, new ApiCallback() {
      @Override public void onFailure(Call call, IOException exception) {

      }

      @Override public void onResponse(int status, String message, String responseBody) {
        if (status == 200) {
          MemberObj obj = JsonParser.parseMemberObj(responseBody);
          if (obj != null) {
            // setMemberText checks isAdded, so a reply that arrives after the fragment is removed
            // is dropped instead of calling getString without a context.
            setMemberText("" + obj.getTotal());
          }
        }
      }
    });
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_lock, container, false);
    initViews(view);
    // Runs after initViews so memberText exists when the reply calls setMemberText.
    loadMemberCount();
    return view;
  }

  private void initViews(View view) {
    faceOpenText = (TextView) view.findViewById(R.id.tv_face_open);
    scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_scroll);
    TextView lockIdText = (TextView) view.findViewById(R.id.tv_lock_id);
    memberText = (TextView) view.findViewById(R.id.tv_menber);
    powerText = (TextView) view.findViewById(R.id.tv_power);
    statusText = (TextView) view.findViewById(R.id.tv_status);
    TextView sendPwdText = (TextView) view.findViewById(R.id.tv_send_pwd);
    openLockText = (TextView) view.findViewById(R.id.tv_open_lock);
    openLockButton = (ImageButton) view.findViewById(R.id.img_open_lock);

    // Face open starts disabled until the host calls setOpenLockEnabled(true).
    setFaceOpenEnabled(false);

    // Only in test mode is the init-lock entry made visible and wired to onClick, and the status
    // line shown.
    if (ServerConfig.isTestMode(getActivity())) {
      TextView initLockText = (TextView) view.findViewById(R.id.tv_init_lock);
      initLockText.setVisibility(View.VISIBLE);
      initLockText.setOnClickListener(this);
      statusText.setVisibility(View.VISIBLE);
    }

    openLockButton.setOnClickListener(this);
    sendPwdText.setOnClickListener(this);

    // The face entry is shown and clickable only when face opening is enabled in ServerConfig;
    // onClick checks the same flag again.
    if (ServerConfig.isFaceOpen(getActivity())) {
      faceOpenText.setVisibility(View.VISIBLE);
      faceOpenText.setOnClickListener(this);
    } else {
      faceOpenText.setVisibility(View.GONE);
    }

    lockIdText.setText(getString(R.string.lock_lock_id, "" + lockInfo.getLock_id()));
    // Shows the power saved under last_lock_power, or 100 (shown as "100%") when nothing is
    // stored, until the host calls setPower.
    setPower(getLastLockPower());
    // 设置下拉刷新监听器
    scrollView.setOnRefreshListener(
        new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
          @Override
          public void onPullDownToRefresh(
              PullToRefreshBase<ScrollView> refreshView) {
            // Action 4 asks the host to refresh the lock state; the pull spinner stays until
            // stopRefreshing is called, which this fragment never does itself.
            notifyListener(4);
            loadMemberCount();
          }

          @Override
          public void onPullUpToRefresh(
              PullToRefreshBase<ScrollView> refreshView) {
          }
        });
  }

  public void stopRefreshing() {
    scrollView.onRefreshComplete();
  }

  /**
   * Colours the label blue only when the text equals the lock_click_open string and grey for any
   * other text; returns early when not added because getString and getResources need a context.
   */
  public void setOpenLockText(String text) {
    if (!isAdded()) {
      return;
    }
    if (getString(R.string.lock_click_open).equals(text)) {
      openLockText.setTextColor(getResources().getColor(R.color.text_color_blue));
    } else {
      openLockText.setTextColor(getResources().getColor(R.color.text_color_gray));
    }
    openLockText.setText(text);
  }

  /**
   * Keeps the open button and the face entry in step; disabling swaps the selector drawable for
   * the disabled image.
   */
  public void setOpenLockEnabled(boolean enabled) {
    openLockButton.setClickable(enabled);
    setFaceOpenEnabled(enabled);

    if (enabled) {
      openLockButton.setImageResource(R.drawable.open_lock_selector);
    } else {
      openLockButton.setImageResource(R.drawable.open_lock_disabled);
    }
  }

  public void setFaceOpenEnabled(boolean enabled) {
    faceOpenText.setClickable(enabled);
    if (enabled) {
      faceOpenText.setTextColor(getResources().getColor(R.color.text_color_blue));
    } else {
      faceOpenText.setTextColor(getResources().getColor(R.color.text_color_gray));
    }
  }

  public void setStatusText(String statusText) {
    this.statusText.setText(statusText);
  }

  public void setPower(int power) {
    powerText.setText(getString(R.string.lock_power, power + "%"));
  }

  private int getLastLockPower() {
    return PreferenceUtil.getInt("last_lock_power", 100);
  }

  public void setMemberText(String memberText) {
    if (isAdded()) {
      this.memberText.setText(getString(R.string.lock_member, memberText));
    }
  }

  /**
   * Action codes sent here: 1 open lock (button or successful face match), 4 pull-down refresh, 6
   * initialise lock.
   */
  public void notifyListener(int action) {
    if (listener != null) {
      listener.onLockAction(action);
    }
  }

  /**
   * Fails fast with a RuntimeException if the host does not implement LockActionListener.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof LockActionListener) {
      listener = (LockActionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_send_pwd:
        Intent intent = new Intent(getActivity(), SendPwdActivity.class);
        intent.putExtra("lockId", lockInfo.getLock_id());
        startActivity(intent);
        break;
      case R.id.tv_face_open:
        // Checks the face flag again at click time; the outcome returns as request code 1 in
        // onActivityResult.
        if (ServerConfig.isFaceOpen(getActivity())) {
          intent = new Intent(getActivity(), FaceLockActivity.class);
          intent.putExtra("lockId", lockInfo.getLock_id());
          intent.putExtra("mac", lockInfo.getMac());
          startActivityForResult(intent, 1);
        }
        break;
      case R.id.tv_init_lock:
        notifyListener(6);
        break;
      case R.id.img_open_lock:
        notifyListener(1);
        break;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          // A positive face match shows the similarity extra and then sends action 1, the same as
          // tapping the open button. A negative one only shows a failure toast, and a non-OK
          // result does nothing.
          if (data.getBooleanExtra("result", false)) {
            ToastUtils.showToast(getActivity(),
                getString(R.string.lock_face_open_message) + data.getStringExtra("similarity"));
            notifyListener(1);
          } else {
            ToastUtils.showToast(getActivity(), R.string.lock_face_open_failed);
          }
        }
        break;
    }
  }

  // 定义事件监听接口，供发送到宿主Activity使用
  public interface LockActionListener {
    /**
     * Receives the integer action codes sent by notifyListener.
     */
    void onLockAction(int action);
  }
}
