// Stand-in for the Umeng update SDK (not served by any registry): the statuses a check answers.
package com.umeng.update;

public final class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;

    private UpdateStatus() {
    }
}
