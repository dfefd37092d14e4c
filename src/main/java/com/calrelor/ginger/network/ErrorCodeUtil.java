/*
 * Answers isTokenExpired for a result: a SUCCESS network code always yields false, otherwise only
 * error codes 4009, 6009, 60010 and 60011 yield true.
 */
package com.calrelor.ginger.network;

public class ErrorCodeUtil {
    public final static boolean isTokenExpired(int network, int errCode) {
        if (network == NetworkConstants.ResultCodes.SUCCESS) {
            return false;
        }
        switch(errCode) {
            case NetworkConstants.ResultCodes.CODE_4009:
            case NetworkConstants.ResultCodes.CODE_6009:
            case NetworkConstants.ResultCodes.CODE_60010:
            case NetworkConstants.ResultCodes.CODE_60011:
                return true;
            default:
                return false;
        }
    }
}
