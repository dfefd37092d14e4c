/*
 * Unchecked exception that AppFacade's per-user getters throw before a user loads.
 */
package com.calrelor.ginger.model;

public class NotLoggedInException extends RuntimeException {

    private static final long SERIAL_VERSION_UID = 112312334234L;

}
