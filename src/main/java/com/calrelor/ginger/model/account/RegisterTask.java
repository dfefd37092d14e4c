/*
 * Registers a new account with phone, nickname, registration code, birth date, sex and invite
 * code, plus the push id. The avatar path is not in the body: createRequest hands it to the
 * network context as sessionTag. A successful decoded reply stores the user id, token and phone in
 * the common settings, saves the user info and looks up the system talker. It also marks the push
 * id as uploaded when the returned user info carries one.
 */
package com.calrelor.ginger.model.account;

import android.text.TextUtils;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.contact.UserLogic;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.account.ProtocolAccountResp;
import com.calrelor.ginger.protocol.account.ProtocolRegReq;

public class RegisterTask extends AccountTask {

    private String avatarPath;
    private ProtocolRegReq regReq = new ProtocolRegReq();


    public RegisterTask(String phone, String avatarPath, String nickname, String regCode, long birth, int sex, String code) {
        super(REG_TYPE);

        regReq.action = "reg";
        regReq.nickname = nickname;
        regReq.regCode = regCode;
        regReq.pushId = AppFacade.getInstance().getPushId();
        regReq.phone = phone;

        // Integer division by 1000, e.g. 1500 becomes 1; the remainder is dropped.
        regReq.birth = birth/1000;
        regReq.sex = sex;
        regReq.invitCode = code;

        this.avatarPath = avatarPath;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errorType, errorCode, context.response == null);
        if (errorType == 0 &&
                errorCode == 0
                && context.response != null &&
                context.response.respData != null) {
            ProtocolAccountResp regResp = (ProtocolAccountResp) context.response.respData;
            AppFacade.getInstance().getSettings().putCommValue(CommonConfig.CommonConfigKey.COMM_LOGIN_USERID,
                    regResp.userInfo.id);
            AppFacade.getInstance().getSettings().putCommValue(CommonConfig.CommonConfigKey.COMM_TOKEN,
                    regResp.userInfo.token);
            AppFacade.getInstance().getSettings().putCommValue(CommonConfig.CommonConfigKey.COMM_PHONE,
                    regResp.userInfo.phone);

            UserLogic.saveUserInfo(regResp.userInfo);
            AppFacade.getInstance().getContactService().getUser(ProtocolConstants.SYS_TALKER_ID, null);
            // Unlike login, this uses the push id returned in the reply, not the one that was
            // sent.
            AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.PUSH_ID_UPLOADED,
                    !TextUtils.isEmpty(regResp.userInfo.pushId) ? true : false);
        }
    }

    @Override
    protected NetworkContext.BaseReq createRequest() {
        // context is the one validate assigned, because createRequest runs from that context's
        // isAuthRequired.
        context.sessionTag = avatarPath;
        return regReq;
    }
}
