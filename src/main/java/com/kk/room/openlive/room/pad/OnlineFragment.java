/*
 * Shows online users in a RecyclerView through OnlineUserAdapter. setUsers, addUser and removeUser
 * forward to the adapter only after initViews has created it. Calls made earlier are dropped and
 * never buffered.
 */
package com.kk.room.openlive.room.pad;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.base.BaseFragment;
import com.kk.opencommon.bean.KCUser;

import java.util.List;

public class OnlineFragment extends BaseFragment {

    public final static String TAG = "MyOnLineFragment";

    private RecyclerView recyclerView;

    private OnlineUserAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_online;
    }

    @Override
    protected void initViews() {

        recyclerView = findView(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        adapter = new OnlineUserAdapter(getContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Replaces the adapter's whole item list; this does nothing when called before initViews.
     */
    public void setUsers(List<KCUser> users){

        if(adapter != null){
            adapter.setItems(users);
        }
    }

    public void addUser(KCUser kcUser){
        if(adapter != null){
            adapter.addItem(kcUser);
        }
    }

    public void removeUser(KCUser kcUser){
        if(adapter != null){
            adapter.removeItem(kcUser);
        }
    }

}
