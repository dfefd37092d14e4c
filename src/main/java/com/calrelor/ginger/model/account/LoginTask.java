/*
 * Logs in with phone, login code and password, sending the device push id in the same request. On
 * a reply with no error and a data node, it stores the user id, token and phone in the common
 * settings and an MD5 hex digest of the password in the push config. It then saves the user info
 * and looks up the system talker. Whether the push id counts as uploaded depends only on it being
 * non-empty when the task was built.
 */
package com.calrelor.ginger.model.account;

import android.text.TextUtils;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.contact.UserLogic;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.account.ProtocolAccountResp;
import com.calrelor.ginger.protocol.account.ProtocolLoginReq;

public class LoginTask extends AccountTask {

    private ProtocolLoginReq loginReq = new ProtocolLoginReq();

    public LoginTask(String phone, String loginCode, String pass) {
        super(LOGIN_TYPE);
        loginReq.action = "login";
        loginReq.loginCode = loginCode;
        loginReq.password = pass;
        loginReq.phone = phone;
        // Read once, at construction. If the push id is still empty then, it is not sent and
        // PUSH_ID_UPLOADED is stored as false.
        loginReq.pushId = AppFacade.getInstance().getPushId();
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.info(TAG, "onNetworkResp errorType:%d, errorCode:%d, resp==null?%b",
                errorType, errorCode, context.response == null);
        if (errorType == 0 &&
                errorCode == 0
                && context.response != null &&
                context.response.dataNode != null) {
            ProtocolAccountResp regResp = (ProtocolAccountResp) context.response.respData;
            AppFacade.getInstance().getSettings().putCommValue(CommonConfig.CommonConfigKey.COMM_LOGIN_USERID,
                    regResp.userInfo.id);
            AppFacade.getInstance().getSettings().putCommValue(CommonConfig.CommonConfigKey.COMM_TOKEN,
                    regResp.userInfo.token);
            AppFacade.getInstance().getSettings().putCommValue(CommonConfig.CommonConfigKey.COMM_PHONE,
                    regResp.userInfo.phone);
            AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.PWD,
                    GeneralUtils.md5Hex(loginReq.password.getBytes()));

            UserLogic.saveUserInfo(regResp.userInfo);
            // Requests the system talker's user record with null as the second argument; the
            // return value is ignored.
            AppFacade.getInstance().getContactService().getUser(ProtocolConstants.SYS_TALKER_ID, null);
            AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.PUSH_ID_UPLOADED,
                    !TextUtils.isEmpty(loginReq.pushId) ? true : false);
        }
    }

    @Override
    protected NetworkContext.BaseReq createRequest() {
        return loginReq;
    }
}
