/*
 * Shows online users in a vertical list backed by an OnlineUserAdapter created in initView.
 * setUsers, addUser and removeUser forward to that adapter. Before initView runs the adapter is
 * null, so these calls are skipped and nothing is buffered.
 */
package fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.util2.Logger;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.bean.KCUser;
import com.kk.room.openlive.room.pad.OnlineUserAdapter;

import java.util.List;

public class OnLineFragment extends BaseFragment {

    public static final String TAG = "MyOnLineFragment";
    private RecyclerView recyclerView;
    private OnlineUserAdapter adapter;

    public OnLineFragment(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_online;
    }

    @Override
    public void initView() {
        // Logs the instance itself so separate fragment objects can be told apart in the log.
        Logger.logInfo(TAG, "init=> " + this);
        recyclerView = findView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new OnlineUserAdapter(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setUsers(List<KCUser> list) {
        Logger.logInfo(TAG, "setUsers=> " + this);
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    public void addUser(KCUser user) {
        if (adapter != null) {
            adapter.addItem(user);
        }
    }

    public void removeUser(KCUser user) {
        if (adapter != null) {
            adapter.removeItem(user);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG, "onDestroy");
    }
}
