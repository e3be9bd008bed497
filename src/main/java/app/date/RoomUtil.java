/*
 * Enters a classroom through LoginHelper. The room id and token come either directly or from a
 * Lesson or Course, and the user id, name and portrait come from UserSession.
 */
package app.date;

import android.content.Context;

import app.room.LoginHelper;

import com.kk.common.UserSession;
import com.kk.common.Logger;
import com.kk.common.bean.Course;
import com.kk.common.bean.Lesson;

/**
 * 处理进教室逻辑.
 */
public class RoomUtil {

    private static final String TAG = "RoomUtil";

    /**
     * 进教室
     * @param context
     * @param roomId
     * @param token
     */
    public static void joinRoom(Context context, String roomId, String token) {
        int roomIdInt = 0;
        try {
            // A null or non-numeric roomId throws here and leaves roomIdInt at 0, which the check
            // below treats like a room id of "0" and returns without joining.
            roomIdInt = Integer.parseInt(roomId);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(roomIdInt == 0) {
            return;
        }
        Logger.debug(TAG, "join => roomId=" + roomId);
        LoginHelper loginHelper = new LoginHelper(context);
        loginHelper.login(token, roomIdInt, ""+ UserSession.getInstance().getUserId(),
                UserSession.getInstance().getPersonName(), UserSession.getInstance().getPortrait());
    }

    /**
     * 进教室
     * @param context
     * @param lesson
     */
    public static void joinRoom(Context context, Lesson lesson) {
        if(lesson == null) {
            return;
        }
        // studentRoomCode is what is passed as the token.
        joinRoom(context, lesson.roomId, lesson.studentRoomCode);
    }

    /**
     * 进教室
     * @param context
     * @param course
     */
    public static void joinRoom(Context context, Course course) {
        if(course == null) {
            return;
        }
        joinRoom(context, course.roomId, course.studentRoomCode);
    }
}
