/*
 * Integer message status codes (new, sending, failed) that MessageStorage writes to the status
 * column, plus one shared numeric limit.
 */
package com.calrelor.ginger.model.message;

public class Constants {

    public interface Codes {
        /**
         * 新建的消息
         */
        public static final int STATE_NEW = 0;

        /**
         * 发送中的消息
         */
        public static final int STATE_SENDING = 1;

        /**
         * 发送失败的消息
         */
        public static final int STATE_FAILED = 2;
    }

    public static final int LIMIT = 100;
}
