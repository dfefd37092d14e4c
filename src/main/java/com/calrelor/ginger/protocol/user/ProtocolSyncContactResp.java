/*
 * Response payload listing contact sync entries under the contacts key.
 */
package com.calrelor.ginger.protocol.user;

import java.util.List;

public class ProtocolSyncContactResp {

    public List<ProtocolSyncContactItem> contacts;
}
