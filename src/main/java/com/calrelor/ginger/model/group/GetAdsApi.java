/*
 * Downloads the ad list from the index endpoint and caches it in the push config as a JSON string,
 * along with the time of the check. validate builds an authenticated context with no request body,
 * and its reply is decoded as ProtocolGetAdsResp. onResult runs only on a clean success with a
 * body. It logs each ad's image and web URLs, serializes the whole response with the app's
 * ObjectMapper, and stores the text and the current time.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolAds;
import com.calrelor.ginger.protocol.group.ProtocolGetAdsResp;
import com.calrelor.ginger.util.LogUtils;

public class GetAdsApi extends ApiBase {
    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetAdsResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                return true;
            }
        };
        context.path = "/Index/Ads/";
        return true;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_ADS;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode
                + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0) {
            if (context.response != null && context.response.respData != null) {
                ProtocolGetAdsResp resp = (ProtocolGetAdsResp) context.response.respData;
                // A reply without an ad list replaces the cached JSON with an empty string, which
                // drops any earlier ads, and still records the check time.
                if (resp.ads == null) {
                    AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.ADS_KEY, "");
                    AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.ADS_CHECK_TIME, System.currentTimeMillis());
                } else {
                    // This loop only logs; the list is not filtered or changed before
                    // serialization.
                    for (ProtocolAds ads : resp.ads) {
                        LogUtils.verbose(TAG, "---find ads---");
                        LogUtils.verbose(TAG, "imgUrl:%s", ads.imgUrl);
                        LogUtils.verbose(TAG, "webUrl:%s", ads.webUrl);
                    }
                    // Starts empty, so a serialization failure stores an empty string, the same as
                    // no ads, rather than keeping the old cache.
                    String result = "";
                    try {
                        // The whole response object is written, not just its list, so readers of
                        // this key get the response's JSON shape.
                        result = AppFacade.getInstance().getObjectMapper().writeValueAsString(resp);
                    } catch (Exception e) {
                        LogUtils.warnWithThrowable(TAG, "write json fail, %s", e, e.getMessage());
                    }
                    AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.ADS_KEY, result);
                    // The check time is written in both branches, so it reflects every successful
                    // fetch, whether or not ads came back.
                    AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.ADS_CHECK_TIME, System.currentTimeMillis());
                }
            }
        }
    }

    private static final String TAG = "Ginger.ApiGetAds";
}
