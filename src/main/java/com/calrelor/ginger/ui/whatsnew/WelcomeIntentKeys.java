package com.calrelor.ginger.ui.whatsnew;

/**
 * Intent keys and extras for Gaoneng Views
 */
public class WelcomeIntentKeys {
    /**
     * Nickname passed from WelcomeFragment to the result screen. A missing value is replaced by a
     * fallback before hashing.
     */
    public static final String EXTRA_NICKNAME = "welcome_nickname";
}
