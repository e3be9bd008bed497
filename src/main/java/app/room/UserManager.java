/*
 * Keeps the in-memory list of room members and notifies registered UserListener objects when the
 * list is replaced, grows or shrinks. It also tracks a list of selected member ids. Lookups by id
 * go through getUser, which runs on the main thread, answers from the list when it can, and
 * otherwise parks the callback in pendingCallbacks and asks RoomWeb for the user. The RoomWeb
 * reply comes back through userInfoCallback, which adds the user to the list and then fires the
 * parked callback. getCurrentUserId prefers the first teacher in the list and falls back to the
 * stored id only when there is none.
 */
package app.room;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.Callback2;

import com.kk.opencommon.bean.KCUser;
import com.kk.room.openlive.room.RoomWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 管理房间内的所有用户，包括老师、助教、学生
 */

public class UserManager {

    /**
     * 老师、助教、在线及离线学生
     */
    private List<KCUser> users;

    /**
     * 当前用户id，存在老师时为老师id
     */
    private int currentUserId = -1;

    private Handler handler;

    private RoomWeb roomWeb;

    private List<UserListener> listeners;

    /**
     * One shared callback for all RoomWeb lookups; onUserInfo routes each reply by its user id.
     */
    private Callback2<KCUser> userInfoCallback = this::onUserInfo;

    /**
     * A plain list, so addSelected can add the same id twice, and each removeSelected call drops
     * only one occurrence.
     */
    private List<Integer> selectedIds;
    /**
     * 存放通过userid回调的滞留请求
     */
    private ConcurrentMap<Integer, Callback2<KCUser>> pendingCallbacks;
    /**
     * handler is where runOnMain posts work that arrives off the main thread; roomWeb serves
     * lookups for ids not in the list.
     */
    public UserManager(RoomWeb roomWeb, Handler handler) {
        users = new ArrayList<>();
        listeners = new ArrayList<>();
        selectedIds = new ArrayList<>();
        pendingCallbacks=new ConcurrentHashMap<>();
        this.handler = handler;
        this.roomWeb = roomWeb;
    }

    /**
     * 添加用户变化监听，重复的监听不会再次添加
     * @param listener
     */
    public void addListener(UserListener listener){
        if (listener != null){
            if(!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    /**
     * 移除监听
     * @param listener
     */
    public void removeListener(UserListener listener){
        listeners.remove(listener);
    }

    private void onUserInfo(KCUser user){
        if (user!= null){
            // The callback is removed before the user is added, so a repeated reply for the same
            // id finds none and only adds the user.
            Callback2<KCUser> callback = pendingCallbacks.remove(user.userId);
            runOnMain(()->addUserAndNotify(user,callback));
        }
    }

    private void runOnMain(Runnable runnable){
        if (runnable != null) {
            // Off the main thread, the work is posted to the handler given to the constructor and
            // runs later; on the main thread, it runs at once, before this method returns.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()){
                handler.post(runnable);
            }else {
                runnable.run();
            }
        }
    }

    /**
     * 获取全部user
     * @return
     */
    public List<KCUser> getUsers() {
        // Returns the live internal list, so changes made by callers bypass the listeners.
        return users;
    }

    /**
     * 设置全部用户
     * @param users 对单个user的操作会同时对整个user列表生效
     */
    public void setUsers(List<KCUser> users) {
        if (users != null) {
            this.users.clear();
            // The list is copied, so later changes to the caller's list do not reach the manager.
            this.users.addAll(users);

            // Listeners see the new list before the current user id is updated from it.
            for (UserListener listener : listeners){
                listener.onUsersSet(this.users);
            }

            // Only the first teacher in the new list sets the current user id; with no teacher,
            // the previous id is kept.
            for (KCUser user : users){
                if (user.isTeacher()){
                    setCurrentUserId(user.userId);
                    break;
                }
            }
        }
    }

    /**
     * 添加一个新用户
     * @param user 对单个user的操作会同时对整个user列表生效
     */
    public void addUser(KCUser user) {
        if (user != null) {
            // Duplicates are judged by KCUser.equals; a duplicate triggers no listener call and no
            // id change.
            if (!users.contains(user)) {
                users.add(user);
                for (UserListener listener : listeners){
                    listener.onUserAdded(user);
                }
                if (user.isTeacher()) {
                    setCurrentUserId(user.userId);
                }
            }
        }
    }

    /**
     * 删除一个用户
     * @param userId 删除用户的id
     */
    public void removeUser(int userId) {
        // Removes only the first entry with this id and stops; the selected id is cleared even
        // when no user matched.
        for (int i = 0; i < users.size(); i++) {
            KCUser temUser = users.get(i);
            if (temUser.userId != userId) {
                continue;
            }
            users.remove(i);
            for (UserListener listener : listeners){
                listener.onUserRemoved(temUser);
            }
            break;
        }
        // The int is boxed to Integer, so the selection list removes by value rather than by
        // index.
        removeSelected(userId);
    }

    /**
     * @return 返回老师信息
     */
    public KCUser getTeacher(){
        KCUser user=null;
        for (KCUser tempUser : users) {
            if (tempUser.isTeacher()) {
                user = tempUser;
                break;
            }
        }
        return user;
    }

    /**
     * @return 返回助教信息列表
     */
    public List<KCUser> getAssistants(){
        List<KCUser> assistants=new ArrayList<>();
        for (KCUser user : users) {
            if (user.isAssist()) {
                assistants.add(user);
            }
        }
        return assistants;
    }

    /**
     * @return 返回当前用户id（非老师或老师皆可用）
     */
    public int getCurrentUserId() {
        KCUser user = getTeacher();
        // A teacher in the list always wins over the stored id, so setCurrentUserId has no visible
        // effect while a teacher is present.
        return user != null ? user.userId : currentUserId;
    }

    /**
     * 添加一位用户，并立刻通知已设置监听的人
     * @param user 用户信息
     * @param listener 用户信息的结果回调接口（此回调在主线程被调用）
     */
    private void addUserAndNotify(KCUser user,Callback2<KCUser> listener){
        addUser(user);
        if (listener != null){
            listener.invoke(user);
        }
    }

    /**
     * 通过userid增加一个callback
     * 获取用户和添加用户均在主线程中进行
     * @param userId 用户id
     * @param listener 观察通过id获取用户
     */
    public void getUser(int userId,Callback2<KCUser> listener){
        runOnMain(()->findUser(listener,userId));
    }

    /**
     * 在主线程中查找用户信息
     * @param listener 对查找到的用户回调
     * @param userId 查找的用户id
     * @callback 查找到的信息将被回调
     */
    private void findUser(Callback2<KCUser> listener,int userId){
        if (listener != null) {
            // Ids of zero or below are answered with null at once, with no RoomWeb request.
            if (userId > 0) {
                KCUser foundUser = null;
                for (KCUser user : users) {
                    if (user.userId == userId) {
                        foundUser = user;
                        break;
                    }
                }

                //如果没找到，那么就通过roomWeb请求用户信息
                if (foundUser == null) {
                    // Only one waiting callback is kept per id: a second lookup before the reply
                    // replaces the first, and the first is then never invoked.
                    pendingCallbacks.put(userId, listener);
                    roomWeb.getUserInfo(userId, userInfoCallback);
                } else {
                    listener.invoke(foundUser);
                }
            } else {
                //id无效
                listener.invoke(null);
            }
        }
    }

    /**
     * 通过nickname寻找一个用户信息，请注意昵称有相同的可能,那么这个方法只返回第一个
     * @param nickName 用户昵称
     * @return 查找到的用户信息（可能为空）
     */
    public KCUser findUserByNickname(String nickName){
        if (TextUtils.isEmpty(nickName)){
            return null;
        }

        KCUser theFoundUser = null;
        for (KCUser user : users) {
            // Exact, case-sensitive match; calling equals on nickName lets users with a null
            // nickname be compared.
            if (nickName.equals(user.nickname)){
                theFoundUser = user;
                break;
            }
        }
        return theFoundUser;
    }

    /**
     * 判断是否在userList里包含userId对应的user
     * @param userId
     * @return
     */
    public boolean containsUser(int userId){
        boolean flag = false;
        for (KCUser u : users) {
            if (userId == u.userId){
                flag = true;
                break;
            }
        }
        return flag;
    }



    public void setCurrentUserId(int id) {
        this.currentUserId = id;
    }

    /**
     * 获取某位成员的身份，通过用户id来检索
     * @param userId 用户id
     * @return 身份值，未找到时为1，需要参看{@link KCUser#isTeacher()},{@link KCUser#isAssist()}
     */
    public int getIdentity(int userId){
        int identity = 1;
        for (KCUser user : users) {
            if (user.userId == userId){
                identity = user.identity;
                break;
            }
        }
        return identity;
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        // A null or empty list leaves the current selection untouched, so this method cannot clear
        // it.
        if (selectedIds != null && selectedIds.size()>0){
            this.selectedIds.clear();
            this.selectedIds.addAll(selectedIds);
        }
    }

    public void addSelected(Integer id){
        selectedIds.add(id);
    }

    public void removeSelected(Integer id){
        selectedIds.remove(id);
    }
    public boolean isSelected(Integer id){
        if (selectedIds.contains(id)) return true;
        else return false;
    }

    /**
     * 重置manager：清空监听并重置当前用户id，用户列表不会被清空
     */
    public void reset(){
        // pendingCallbacks and selectedIds are also kept, along with the users.
        listeners.clear();
        currentUserId = -1;
    }



    public interface UserListener {
        void onUsersSet(List<KCUser> userList);

        void onUsersChanged(List<KCUser> userList);

        void onUserAdded(KCUser user);

        void onUserRemoved(KCUser user);
    }
}
