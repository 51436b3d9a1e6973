/*
 * Shows a lock's management page: the lock id and name, the manager's name and a member list
 * loaded from LockApi. The binder from the arguments decides in onCreate whether the current user
 * manages the lock. Managers see every member and an add-member entry, while others see only their
 * own row. Adding members, manager details and member details open other activities with request
 * codes 1, 2 and 3. Their OK results either reload the list or update the names and notify the
 * host with action 3.
 */
package com.velderen.falock.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velderen.falock.R;
import com.velderen.falock.activity.AddMemberActivity;
import com.velderen.falock.activity.MainActivity;
import com.velderen.falock.activity.ManagerInfoActivity;
import com.velderen.falock.activity.MemberInfoActivity;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.Member;
import com.velderen.falock.bean.MemberObj;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.MyListView;

import java.io.IOException;
import java.util.ArrayList;

public class ManagerFragment extends Fragment implements View.OnClickListener {

  private static final String ARG_LOCK_BINDER = "param1";

  private TextView lockNameText;
  private TextView managerText;
  private PullToRefreshScrollView scrollView;
  private MemberAdapter adapter;

  private ManagerActionListener listener;

  /**
   * Kept for the fragment's lifetime because click handlers read the lock id, lock info and master
   * details from it again.
   */
  private MainActivity.LockInfoBinder binder;

  /**
   * Replaced by each successful load; MemberAdapter reads this field directly, so every change is
   * followed by notifyDataSetChanged.
   */
  private ArrayList<Member> members;
  private String managerName;
  private String lockName;

  /**
   * Cached in onCreate: whether the user manages this lock, the lock id, and the stored user_id (0
   * when absent), which picks the user's own row.
   */
  private boolean isManager;
  private int lockId;
  private int userId;

  @SuppressLint("NewApi") public ManagerFragment() {
  }

  @SuppressLint("NewApi")
  public static ManagerFragment newInstance(MainActivity.LockInfoBinder binder) {
    ManagerFragment fragment = new ManagerFragment();
    Bundle args = new Bundle();
    args.putBinder(ARG_LOCK_BINDER, binder);
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressLint("NewApi") @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      binder = (MainActivity.LockInfoBinder) getArguments().getBinder(ARG_LOCK_BINDER);
    }

    // Reads the binder unconditionally, so the fragment relies on being created through
    // newInstance.
    isManager = binder.checkManager();
    lockId = binder.getLockInfo().getLock_id();
    userId = PreferenceUtil.getInt("user_id", 0);
    // The first load starts here, before onCreateView; later loads come from pull-to-refresh and
    // from OK results.
    loadMembers();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_manager, container, false);
    initViews(view);
    return view;
  }

  private void initViews(View view) {
    View addMemberLayout = view.findViewById(R.id.layout_add_member);

    // Only managers get the add-member row.
    if (isManager) {
      addMemberLayout.setVisibility(View.VISIBLE);
    } else {
      addMemberLayout.setVisibility(View.GONE);
    }

    scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
    ImageView addMemberImage = (ImageView) view.findViewById(R.id.img_add_member);
    managerText = (TextView) view.findViewById(R.id.tv_manager);
    MyListView membersList = (MyListView) view.findViewById(R.id.lv_members);
    TextView lockIdText = (TextView) view.findViewById(R.id.tv_lock_id);
    lockNameText = (TextView) view.findViewById(R.id.tv_lock_name);

    // Each pull reloads members; loadMembers calls onRefreshComplete on both failure and every
    // response.
    scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
      @Override public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadMembers();
      }
    });
    adapter = new MemberAdapter();
    membersList.setAdapter(adapter);
    membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
        intent.putExtra("lockId", binder.getLockInfo().getLock_id());
        // position indexes the same members list the adapter displays, which for non-managers
        // holds at most the user's own entry.
        intent.putExtra("memberName", members.get(position).getNick_name());
        intent.putExtra("memberId", members.get(position).getUid());
        intent.putExtra("memberMobile", members.get(position).getTel());
        intent.putExtra("room", members.get(position).getRoom());
        intent.putExtra("isManager", isManager);
        // Request code 3; an OK result reloads the list.
        startActivityForResult(intent, 3);
      }
    });
    lockIdText.setText(getString(R.string.manager_lock_id, "" + lockId));

    // Both names start from the binder's lock info and are later overwritten by results from
    // ManagerInfoActivity.
    managerName = binder.getLockInfo().getMaster().getName();
    lockName = binder.getLockInfo().getName();
    setManagerName(managerName);
    lockNameText.setText(lockName);

    addMemberImage.setOnClickListener(this);
    view.findViewById(R.id.layout_manager).setOnClickListener(this);
  }

  public void setManagerName(String managerName) {
    this.managerName = managerName;
    managerText.setText(getString(R.string.manager_manager, managerName));
  }

  /**
   * Also writes the name back into the binder's lock info, which the result handling for request
   * code 2 does not do.
   */
  public void setLockName(String lockName) {
    this.lockName = lockName;

    binder.getLockInfo().setName(lockName);
    lockNameText.setText(lockName);
  }

  public void notifyListener(int action) {
    if (listener != null) {
      listener.onLockAction(action);
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ManagerActionListener) {
      listener = (ManagerActionListener) context;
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
    Intent intent;
    // Request codes: 1 for adding a member, 2 for manager info; both are handled in
    // onActivityResult.
    switch (v.getId()) {
      case R.id.img_add_member:
        intent = new Intent(getActivity(), AddMemberActivity.class);
        intent.putExtra("lockId", lockId);
        startActivityForResult(intent, 1);
        break;
      case R.id.layout_manager:
        intent = new Intent(getActivity(), ManagerInfoActivity.class);
        // The manager screen gets the manager flag, current names, the master's tel and the lock
        // id, and returns edited lockName and userName extras.
        intent.putExtra("isManager", isManager);
        intent.putExtra("lockName", lockName);
        intent.putExtra("userName", managerName);
        intent.putExtra("mobile", binder.getLockInfo().getMaster().getTel());
        intent.putExtra("lockId", binder.getLockInfo().getLock_id());
        startActivityForResult(intent, 2);
        break;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // Add-member (1) and member-info (3) results share handling: any OK result reloads the whole
      // list.
      case 1:
      case 3:
        if (resultCode == Activity.RESULT_OK) {
          loadMembers();
        }
        break;
      case 2:
        // Takes both edited names from the result extras, updates the labels and sends action 3 so
        // the host can react.
        if (resultCode == Activity.RESULT_OK && data != null) {
          lockName = data.getStringExtra("lockName");
          managerName = data.getStringExtra("userName");

          lockNameText.setText(lockName);
          setManagerName(managerName);

          notifyListener(3);
        }
        break;
    }
  }

  public void loadMembers() {
    // Passes 0 and 1000 to getLockMembers and displays whatever member list the parsed result
    // holds.
    LockApi.getInstance().getLockMembers(lockId, 0, 1000, new ApiCallback() {
      @Override public void onFailure(Call call, IOException exception) {
        scrollView.onRefreshComplete();
      }

      @Override public void onResponse(int status, String message, String responseBody) {
        // Stops the refresh spinner first on every reply, whatever the status.
        scrollView.onRefreshComplete();
        if (status == 200) {
          Member ownMember = null;
          MemberObj obj = JsonParser.parseMemberObj(responseBody);
          if (obj != null) {
            members = obj.getMembers();
            // A parsed result without a list leaves members null, so getCount returns 0 and the
            // list shows empty.
            if (members == null) {
              adapter.notifyDataSetChanged();
              return;
            }
            // 如果不是锁管理员，只显示自己
            if (!isManager) {
              // For non-managers the list is cut down in place to the entry whose uid equals
              // userId. If several match, the last one wins, and if none match the list ends
              // empty. For example, uids 5, 7 and 9 with userId 7 leave a single row.
              for (Member member : members) {
                if (member.getUid() == userId) {
                  ownMember = member;
                }
              }
              members.clear();
              if (ownMember != null) {
                members.add(ownMember);
              }
            }
          }
          adapter.notifyDataSetChanged();
        } else if (status == 204) {
          // 没有锁组信息
          if (members != null) {
            // Status 204 empties whatever list was shown; statuses other than 200 and 204 leave
            // the list untouched.
            members.clear();
          }
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  // 定义事件监听接口，供发送到宿主Activity使用
  public interface ManagerActionListener {
    void onLockAction(int action);
  }

  /**
   * Caches the two labels of a row in the row's tag so recycled rows skip findViewById.
   */
  class MemberViewHolder {
    TextView roomText;
    TextView nameText;
  }

  class MemberAdapter extends BaseAdapter {

    /**
     * Null-safe so the list can render before the first load finishes.
     */
    @Override public int getCount() {
      return members == null ? 0 : members.size();
    }

    @Override public Object getItem(int position) {
      return members == null ? null : members.get(position);
    }

    /**
     * Positions serve as ids; they are not member uids.
     */
    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      MemberViewHolder holder;
      if (convertView == null) {
        holder = new MemberViewHolder();
        // Inflates a new row only when there is no view to recycle.
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_member, null);
        holder.roomText = (TextView) convertView.findViewById(R.id.tv_room);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        convertView.setTag(holder);
      } else {
        holder = (MemberViewHolder) convertView.getTag();
      }
      // Room and nickname are read by position from the live members list.
      holder.roomText.setText(members.get(position).getRoom());
      holder.nameText.setText(members.get(position).getNick_name());
      return convertView;
    }
  }
}
