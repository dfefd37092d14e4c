/*
 * Holds the shared constants of the networking layer: the text charset, numeric result codes, two
 * sets of small state values and HTTP header names.
 */
package com.calrelor.ginger.network;

public class NetworkConstants {

    /**
     * Charset name passed to URLEncoder and named in the multipart JSON part header; it must be a
     * name the JVM recognises or encoding throws.
     */
    public final static String CHARSET = "UTF-8";

    public static class ResultCodes {
        /**
         * ErrorCodeUtil compares the network code against SUCCESS; any other value, FAILURE
         * included, lets the error code decide.
         */
        public final static int SUCCESS = 0;
        public final static int FAILURE = -1;

        public final static int CODE_3003 = 3003;
        public final static int CODE_4001 = 4001;
        public final static int CODE_4002 = 4002;
        public final static int CODE_4003 = 4003;
        public final static int CODE_4004 = 4004;
        public final static int CODE_4005 = 4005;
        public final static int CODE_4006 = 4006;
        public final static int CODE_4007 = 4007;
        public final static int CODE_4008 = 4008;
        /**
         * This code and 6009, 60010 and 60011 are the only ones ErrorCodeUtil.isTokenExpired maps
         * to true.
         */
        public final static int CODE_4009 = 4009;
        public final static int CODE_4010 = 4010;
        public final static int CODE_4011 = 4011;
        public final static int CODE_4012 = 4012;
        public final static int CODE_4013 = 4013;
        public final static int CODE_4015 = 4015;
        public final static int CODE_4021 = 4021;
        public final static int CODE_4040 = 4040;
        public final static int CODE_6009 = 6009;
        public final static int CODE_60010 = 60010;
        public final static int CODE_60011 = 60011;
        public final static int CODE_6028 = 6028;
        public final static int CODE_7300 = 7300;
        public final static int CODE_7301 = 7301;
        public final static int CODE_7304 = 7304;

    }

    public static class ConnectionStates {
        public final static int STATE_0 = 0;
        public final static int STATE_1 = 1;
        public final static int STATE_2 = 2;
        public final static int STATE_3 = 3;
        public final static int STATE_4 = 4;
    }

    public static class StateCodes {
        public final static int STATE_0 = 0;
        public final static int STATE_1 = 1;
        public final static int STATE_2 = 2;
        public final static int STATE_3 = 3;
        public final static int STATE_4 = 4;
        public final static int STATE_5 = 5;
        public final static int STATE_6 = 6;
    }

    /**
     * Standard HTTP request header names in their canonical spelling.
     */
    public static class HeaderNames {
        public static final String CONTENT_TYPE = "Content-Type";
        public final static String ACCEPT_LANGUAGE = "Accept-Language";
        public final static String AUTHORIZATION = "Authorization";
    }
}
