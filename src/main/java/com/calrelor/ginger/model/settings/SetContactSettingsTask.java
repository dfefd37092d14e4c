/*
 * Sends a contact-settings request that sets or clears the GroupMute bit in a group's settings
 * flag, and on success stores the new flag locally. validate only fills in the path and the
 * request type. The request body is built inside isAuthRequired, which reads the group's current
 * flag from the group store, applies the mask and keeps the result in settingsFlag. onResult
 * writes that field back, so it is meaningful only once isAuthRequired has run.
 */
package com.calrelor.ginger.model.settings;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.settings.ProtocolContactSettingsReq;
import com.calrelor.ginger.util.LogUtils;

public class SetContactSettingsTask extends ApiBase {
    public Boolean enabled;
    public Long targetId;
    public String targetType;

    /**
     * Holds the flag computed in isAuthRequired, and onResult stores this value rather than one it
     * reads again.
     */
    public int settingsFlag;

    public SetContactSettingsTask(boolean enabled, Long targetId, String targetType){
        this.enabled = enabled;
        this.targetId = targetId;
        this.targetType = targetType;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_CONTACT_SETTINGS;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public boolean isAuthRequired() {
                // A non-positive or null target, a null type, or an unknown group returns false
                // before request is assigned.
                if(targetId == null || targetId <= 0)
                    return false;

                if(targetType == null || enabled == null)
                    return false;

                ProtocolContactSettingsReq req = new ProtocolContactSettingsReq();
                req.target = targetId;
                req.targetType = targetType;
                GroupInfo group = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(targetId);
                if(group == null)
                    return false;

                // A null stored flag counts as 0. With enabled true it becomes exactly the
                // GroupMute mask, and with enabled false it stays 0.
                settingsFlag = group.getSettingsFlag() == null ? 0 : group.getSettingsFlag();
                // the lowest bit holds the enabled switch
                if(enabled)
                    settingsFlag |= ProtocolConstants.ContactSettingsFlagMask.GroupMute;
                else
                    settingsFlag &= ~ProtocolConstants.ContactSettingsFlagMask.GroupMute;

                req.settingsFlag = settingsFlag;
                request = req;

                return true;
            }

            @Override
            public Class<?> getRespClass() {
                return BaseResp.class;
            }
        };

        context.requestType = 1;
        context.path = "/Settings/SetContactSettings";

        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(logTag, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b", errorType, errorCode, context.response==null);

        if(errorType == 0 && errorCode == 0) {
            LogUtils.debug(logTag, "onNetworkResp, flag:" + settingsFlag);
            // The group is looked up again and saved with settingsFlag only when both errorType
            // and errorCode are 0.
            GroupInfo group = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(targetId);
            group.setSettingsFlag(settingsFlag);
            AppFacade.getInstance().getGroupInfoStore().save(group);
        }
    }
}
