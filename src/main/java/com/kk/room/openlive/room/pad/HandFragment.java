/*
 * Lists users in a RecyclerView and swaps in an empty-state view when the list has no items. Adds
 * and removes that arrive before initViews has built the adapter are kept in pendingUsers.
 * initViews then replays them through setUsers and empties the buffer. A setUsers call made before
 * the adapter exists is neither applied nor buffered.
 */
package com.kk.room.openlive.room.pad;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseFragment;
import com.kk.opencommon.bean.KCUser;

import java.util.ArrayList;
import java.util.List;

public class HandFragment extends BaseFragment {

    public final static String TAG = "MyHandFragment";

    private RecyclerView recyclerView;

    private OnlineUserAdapter adapter;

    private View emptyView;

    /**
     * Buffer used only while adapter is null.
     */
    private List<KCUser> pendingUsers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_hand;
    }

    @Override
    protected void initViews() {

        recyclerView = findView(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        adapter = new OnlineUserAdapter(getContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        emptyView = findView(R.id.no_data);
        // Hands the buffered users to the adapter, then clears the buffer so they are not replayed
        // again.
        if (pendingUsers.size() > 0) {
            setUsers(pendingUsers);
            pendingUsers.clear();
        }
    }

    public void setUsers(List<KCUser> users) {

        if (adapter != null) {
            adapter.setItems(users);
        }
    }

    public void addUser(KCUser kcUser) {
        if (adapter != null) {
            adapter.addItem(kcUser);
            updateEmptyView();
        } else {
            pendingUsers.add(kcUser);
        }
    }

    public void removeUser(KCUser kcUser) {
        if (adapter != null) {
            adapter.removeItem(kcUser);
            updateEmptyView();
        } else {
            // Uses KCUser's equals to find the buffered entry; nothing happens if it is absent.
            pendingUsers.remove(kcUser);
        }
    }

    public void clearUsers() {
        if (adapter != null) {
            adapter.clear();
            updateEmptyView();
        } else {
            pendingUsers.clear();
        }
    }

    private void updateEmptyView() {
        if(adapter == null) {
            return;
        }
        // When the count is 0, the list is hidden and the no-data view is shown; any other count
        // does the reverse.
        if(adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
