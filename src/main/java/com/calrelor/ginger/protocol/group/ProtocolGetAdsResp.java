/*
 * A response listing ads in a LinkedList.
 */
package com.calrelor.ginger.protocol.group;

import java.util.LinkedList;
import java.util.List;

public class ProtocolGetAdsResp {
    /**
     * The initializer keeps the list non-null when the ads key is absent, but an explicit null in
     * the JSON still replaces it.
     */
    public List<ProtocolAds> ads = new LinkedList<>();
}
