/*
 * Sends the request as a JSON body and parses a JSON reply in two steps: first into the generic
 * BaseResp envelope, then its dataNode into the caller-supplied respClass stored as respData.
 */
package com.calrelor.ginger.network.buffer;

import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.network.exception.NetworkException;
import com.calrelor.ginger.network.exception.NetworkFailureException;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class JsonBufOperator extends BufferOperator {
    private static final String TAG = "Ginger.JsonBufOperator";

    public JsonBufOperator() {
        super();
    }

    @Override
    public void writeRequest(NetworkContext context, HttpURLConnection conn) throws NetworkException {
        // Checked before opening the output stream, so a null request fails without touching the
        // connection.
        if (context.request == null) {
            throw new NetworkException("sendReq, req null");
        }

        try {
            OutputStream out = conn.getOutputStream();
            String reqJson = mapper.writeValueAsString(context.request);

            LogUtils.debug(TAG, "sendReq, json:%s", reqJson);
            out.write(reqJson.getBytes());
        } catch (Exception e) {
            throw new NetworkException("sendReq, pack failed, " + e.getMessage());
        }
    }

    @Override
    public void readResponse(InputStream stream, NetworkContext context) throws NetworkFailureException {
        try {
            byte[] buf = GeneralUtils.readAllBytes(stream);

            // An empty body leaves context.response as it was and is not treated as an error.
            if (buf == null || buf.length == 0) {
                LogUtils.error(TAG, "bufToResp buf null");
                return;
            }

            context.cacheInfo.setRawBuf(buf);
            String str = new String(buf);
            LogUtils.debug(TAG, "rawBuf:%s", str);
            // Unlike the form-data codec, the envelope type is fixed to BaseResp, so no response
            // object needs to be preset.
            context.response = mapper.readValue(str, NetworkContext.BaseResp.class);
            if (context.response != null && context.response.dataNode != null && context.respClass != null) {
                String dataString = context.response.dataNode.toString();
                context.response.respData = mapper.readValue(dataString, context.respClass);
            }
        } catch (Exception e) {
            // Parse and I/O errors are printed and rethrown as NetworkFailureException, prefixed
            // "readResponse, ".
            e.printStackTrace();
            throw new NetworkFailureException("readResponse, " + e.getMessage());
        }
    }

    @Override
    public long getContentLength() {
        // Always 0; the JSON body size is not recorded.
        return 0;
    }
}
