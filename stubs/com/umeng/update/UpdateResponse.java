// Stand-in for the Umeng update SDK (not served by any registry): a check's answer; a version
// means there is an update.
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;
    public final String version;
    public final String updateLog;

    UpdateResponse(String version, String updateLog) {
        this.hasUpdate = version != null;
        this.version = version;
        this.updateLog = updateLog;
    }
}
