/*
 * Describes one notification and gives typed access to the extra parameters sent with it. The raw
 * fields come from JSON, and frontParam stays a string until a caller wraps it in
 * FrontParamWrapper. The wrapper parses the string once in its constructor, then answers typed
 * lookups and fills placeholders from the parsed object. It is stored back on the message through
 * setFrontParamClass; because that field is transient, it is never written to or read from JSON.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * One notification from GET k12/front/message/notify/list.
 *
 * frontParam is a JSON object sent as a string; the message page parses it into a
 * FrontParamWrapper when it binds the row and keeps it in frontParamClass for the click.
 */
@Keep
public class MessageInfo {
    private int msgType;
    private String msgText;
    private String content;
    private String frontParam;
    private long sendTime;
    /**
     * Gson binds by field name, so the JSON key is "isFirst"; only the Java getter drops the
     * prefix.
     */
    private boolean isFirst;

    /**
     * Local only: not part of the response.
     */
    private transient FrontParamWrapper frontParamClass;

    public int getMsgType() {
        return msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public String getContent() {
        return content;
    }

    public String getFrontParam() {
        return frontParam;
    }

    public long getSendTime() {
        return sendTime;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public FrontParamWrapper getFrontParamClass() {
        return frontParamClass;
    }

    public void setFrontParamClass(FrontParamWrapper frontParamClass) {
        this.frontParamClass = frontParamClass;
    }

    public interface MessageType {
        /**
         * The msgTypes query value: every type the message page shows, comma separated.
         */
        String VALUE = "1,2,3,4,5,6,7,8,9,10,11,16,17,18,19,20,21,22,23";
    }

    /**
     * Read access to the frontParam JSON object. Each getter reads the JSON key of its own name
     * (getClassId reads "classId", ...). A missing, null or non-numeric value gives 0 for numbers
     * and null for strings; numbers sent as strings are accepted. A null, empty or malformed
     * frontParam behaves as an empty object.
     */
    public static class FrontParamWrapper {
        /**
         * Never null once the constructor has run, so the lookups need no null check on it.
         */
        private final JsonObject params;

        public FrontParamWrapper(String frontParam) {
            JsonObject parsed = null;
            if (!TextUtils.isEmpty(frontParam)) {
                try {
                    JsonElement element = new JsonParser().parse(frontParam);
                    // Text that parses but is not an object, such as an array or a bare number,
                    // leaves parsed null and so also becomes an empty object.
                    if (element.isJsonObject()) {
                        parsed = element.getAsJsonObject();
                    }
                } catch (JsonParseException e) {
                    // Treated as no parameters.
                }
            }
            params = parsed != null ? parsed : new JsonObject();
        }

        /**
         * Returns content with each "${name}" replaced by the frontParam value named name, e.g.
         * "作业${title}已发布" with {"title":"第一课"} gives "作业第一课已发布". Placeholders without a
         * value stay as they are; a null content is returned as null. Every msgType is filled the
         * same way.
         */
        public String formatContent(int msgType, String content) {
            if (content == null) {
                return null;
            }
            String result = content;
            // Replacements run in entry order on the growing result, so a value that itself
            // contains "${other}" can be filled by a later entry; objects and arrays are skipped.
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                JsonElement value = entry.getValue();
                if (value != null && value.isJsonPrimitive()) {
                    // getAsString turns numbers and booleans into text, e.g. {"n":3} turns "${n}题"
                    // into "3题".
                    result = result.replace("${" + entry.getKey() + "}", value.getAsString());
                }
            }
            return result;
        }

        /**
         * Message type 3: the lesson whose files were shared.
         */
        public int getClassId() {
            // The long is cast to int, so values outside the int range wrap around, e.g.
            // 4294967297 becomes 1.
            return (int) longValue("classId");
        }

        /**
         * Message types 18, 19, 21: passed on as the answer card's question id.
         */
        public String getAnswerText() {
            return stringValue("answerText");
        }

        /**
         * Message types 18, 19, 21: passed on as the user type.
         */
        public int getCardIndex() {
            return (int) longValue("cardIndex");
        }

        /**
         * Message types 18, 19, 21: passed on as the sign.
         */
        public String getTitle() {
            return stringValue("title");
        }

        /**
         * Homework messages. An int, since HomeworkDetailActivity reads the extra with
         * getIntExtra.
         */
        public int getAssignmentId() {
            return (int) longValue("assignmentId");
        }

        /**
         * Message types 16, 17.
         */
        public long getRoomId() {
            return longValue("roomId");
        }

        /**
         * Message types 16, 17: passed on as the join token.
         */
        public String getRoomName() {
            return stringValue("roomName");
        }

        /**
         * Message type 9: the finished course.
         */
        public int getCourseId() {
            return (int) longValue("courseId");
        }

        private String stringValue(String key) {
            JsonElement value = params.get(key);
            // A JSON null is held as JsonNull, which is not a primitive, so it yields null here,
            // as objects and arrays do.
            if (value == null || !value.isJsonPrimitive()) {
                return null;
            }
            return value.getAsString();
        }

        /**
         * Accepts a number or a numeric string, so 12 and "12" both give 12. Strings such as
         * "12.5" or "abc", and booleans, make getAsLong throw NumberFormatException, which is
         * caught and gives 0.
         */
        private long longValue(String key) {
            JsonElement value = params.get(key);
            if (value == null || !value.isJsonPrimitive()) {
                return 0;
            }
            try {
                return value.getAsLong();
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
