/*
 * Creates a RongChatImpl client and an AskTeacherPop session over this fragment's root view when
 * the view is created, and exposes both. The context must be an Activity, because initView casts
 * it to one. setRoomType must be called before createView for init to see the value. setListener
 * works either before or after, since it stores the provider and also passes it on when the client
 * already exists.
 */
package fragment;

import android.app.Activity;
import android.content.Context;

import com.bratera.eiduo.dfkt.R;
import com.kk.ronglib.rongyun.AskTeacherPop;
import com.kk.ronglib.rongyun.RongChatImpl;

public class RongTestFragment extends BaseFragment {

    private RongChatImpl client;
    private AskTeacherPop session;
    private RongChatImpl.UserProvider listener;

    private int roomType;

    public RongTestFragment(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_rong_teat;
    }

    @Override
    public void initView() {
        // Runs only from the first createView, so the client and session exist only after that;
        // before then sendMessage does nothing and isConnected returns false.
        client = new RongChatImpl();
        client.init((Activity) context, roomType);
        session = new AskTeacherPop((Activity) context, rootView, client);
        client.setUserProvider(listener);
    }

    public RongChatImpl getClient() {
        return client;
    }

    public AskTeacherPop getSession() {
        return session;
    }

    public void setListener(RongChatImpl.UserProvider listener) {
        this.listener = listener;

        if (client != null) {
            client.setUserProvider(listener);
        }
    }

    public void setRoomType(int type) {
        roomType = type;
    }

    public void sendMessage(String msg) {
        if (session != null) {
            session.sendMessage(msg);
        }
    }

    public boolean isConnected() {
        return session != null && session.isActive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // On destroy the client is released and, if a session exists, its onViewReady is called.
        if (client != null) {
            client.release();
        }
        if (session != null) {
            session.onViewReady();
        }
    }
}
