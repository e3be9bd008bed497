/*
 * Shows users in a vertical list, with an empty-state view in its place when there are none. Users
 * added or removed before initView has created the adapter are kept in pendingUsers. Once the view
 * exists they reach the adapter in one setUsers call. After that, changes go straight to the
 * adapter, and updateEmptyState switches between the list and the empty view.
 */
package fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.bean.KCUser;
import com.kk.room.openlive.room.pad.OnlineUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class HandFragment extends BaseFragment {

    public static final String TAG = "MyHandFragment";
    private RecyclerView recyclerView;
    private OnlineUserAdapter adapter;

    /**
     * Holds changes that arrive while adapter is still null; initView applies it and then empties
     * it.
     */
    private List<KCUser> pendingUsers = new ArrayList<>();
    private View emptyView;

    public HandFragment(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_hand;
    }

    @Override
    public void initView() {
        recyclerView = findView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new OnlineUserAdapter(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        emptyView = findView(R.id.no_data);
        if (pendingUsers.size() > 0) {
            setUsers(pendingUsers);
            pendingUsers.clear();
        }
    }

    /**
     * Replaces the list only when the adapter exists; a call made before initView is ignored and
     * does not touch pendingUsers.
     */
    public void setUsers(List<KCUser> list) {
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    public void addUser(KCUser user) {
        if (adapter != null) {
            adapter.addItem(user);
            updateEmptyState();
        } else {
            pendingUsers.add(user);
        }
    }

    public void removeUser(KCUser user) {
        if (adapter != null) {
            adapter.removeItem(user);
            updateEmptyState();
        } else {
            pendingUsers.remove(user);
        }
    }

    public void clearUsers() {
        if (adapter != null) {
            adapter.clear();
            updateEmptyState();
        } else {
            pendingUsers.clear();
        }
    }

    /**
     * Shows the empty view when the adapter holds no items and the list otherwise.
     */
    private void updateEmptyState() {
        if (adapter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
