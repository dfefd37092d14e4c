/*
 * Answers whether an account is logged in by handing the question to AppFacade through one
 * instance shared by the process.
 */
package com.calrelor.ginger.model;

/**
 * The login state of the current account.
 */
public class AccountManager {
    private static final String TAG = "Ginger.AccountManager";

    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * As AppFacade decides it: a stored token and a stored user id other than -1.
     */
    public boolean isLoggedIn() {
        return AppFacade.getInstance().isLoggedIn();
    }
}
