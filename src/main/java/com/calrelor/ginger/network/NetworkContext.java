/*
 * Per-request state shared by an API object and the network engine. The API fills apiId, path,
 * method, request and response types, headers, and query and path parameters; RestApiEngine builds
 * the URL and request from them and writes the reply into response and redirectLocation.
 * Subclasses supply isAuthRequired and getRespClass; the constructor calls getRespClass once to
 * fill respClass and adds the version-code and device-id headers. Every instance gets a BaseReq
 * whose header carries a "uid:token" auth string only while a user is logged in.
 */
package com.calrelor.ginger.network;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.payload.Payload;
import com.calrelor.ginger.util.PlatformInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public abstract class NetworkContext {
    public int apiId = -1;
    public String sessionTag;
    public String requestTag;
    /**
     * 1 makes RestApiEngine send Accept application/json; 0 does the same.
     */
    public int respType = 1;
    /**
     * 1 is POST; 0 GET, 2 PUT, 3 DELETE, 4 PATCH; RestApiEngine maps any other value to GET.
     */
    public int method = 1;
    /**
     * 9 sends multipart/form-data with the protocol boundary; 0 turns off request output and sends
     * no Content-Type.
     */
    public int requestType = 9;
    public String path = null;
    public String extraPath = null;
    public Class<?> respClass = null; // 将要解析成的类对象，不能为基础类型，只能为自定义类
    public BaseReq request = new BaseReq();
    public BaseResp response;  // 协议解析到这个中来了
    public Payload cacheInfo = new Payload();
    public ErrorResp errorResp = new ErrorResp();
    public Map<String, String> headers = new HashMap<String, String>();

    /**
     * Appended to the URL as an encoded query string; an empty list adds no "?".
     */
    public List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    /**
     * Each pair replaces a "{name}" placeholder in path; a pair with an empty value leaves its
     * placeholder in place.
     */
    public List<NameValuePair> pathParams = new ArrayList<NameValuePair>();

    public String redirectLocation;

    public NetworkContext(){
        // The subclass override runs before subclass fields are initialized, so getRespClass must
        // not depend on them; the anonymous subclasses here return a class literal.
        respClass = getRespClass();
        headers.put("header_version_code", String.valueOf(PlatformInfo.getVersionCode()));
        headers.put("header_device_id", PlatformInfo.getDeviceId());
    }

    /**
     * A negative apiId, including the default -1, or a null path is rejected with
     * IllegalArgumentException.
     */
    public void validate(){
        if(apiId<0){
            throw new IllegalArgumentException("please set apiId");
        }
        if(path==null){
            throw new IllegalArgumentException("please set url");
        }
    }

    /**
     * @return whether the request requires authentication
     */
    abstract public boolean isAuthRequired();

    /**
     * responseClass for responseBean to be deserialized
     */
    abstract public Class<?> getRespClass();

    public static class BaseReq {
        public ReqHeader header = new ReqHeader();

        public BaseReq(){
            if(AppFacade.getInstance().isLoggedIn()){
                long uid = AppFacade.getInstance().getLoginUserId();
                String token = AppFacade.getInstance().getToken();
                // For user 42 with token "abc", x_auth is "42:abc"; when logged out it stays null.
                header.x_auth = uid + ":" + token;
            }
            header.version = PlatformInfo.getAppId();
            header.deviceId = PlatformInfo.getDeviceId();
        }
    }

    public static class ReqHeader {
        public String  platform = "android";
        public String  version = "error";
        public String  deviceId = "a_error";
        public String x_auth;
        public int   iamsuperman;
    }

    public static class ErrorResp {
        public String Message = "";
        public String RequestId = "";
        public String ErrorCode = "";
        public String error;
        public List<InvalidInputError> ValidationError;
    }

    public static class InvalidInputError{
        public String ErrorCode;
        public List<String> ErrorDetail;
    }

    public static class BaseResp {
        /**
         * The raw "data" node of the reply, kept untyped.
         */
        @JsonProperty("data")
        public JsonNode dataNode;
        public int code = 0;
        public String error;
        /**
         * Excluded from JSON binding; holds the typed response object that callers cast, as
         * ShareViewCountApi does.
         */
        @JsonIgnore
        public Object respData;
    }
}
