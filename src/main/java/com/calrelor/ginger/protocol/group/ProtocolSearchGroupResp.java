/*
 * A search result page with a hasMore flag and a list of hits.
 */
package com.calrelor.ginger.protocol.group;

import java.util.List;

public class ProtocolSearchGroupResp {
    public Boolean hasMore;

    public List<ProtocolSearchGroup> list;
}
