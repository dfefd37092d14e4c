/*
 * Decodes an error response body into context.errorResp, keeping the raw bytes in the context's
 * cache info; it writes no request body and reports a content length of 0.
 */
package com.calrelor.ginger.network.buffer;

import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.network.exception.NetworkException;
import com.calrelor.ginger.network.exception.NetworkFailureException;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class ErrorBufOperator extends BufferOperator {
    private static final String TAG = "Ginger.ErrorBufOperator";

    @Override
    public void writeRequest(NetworkContext context, HttpURLConnection conn) throws NetworkException {
        return;
    }

    @Override
    public void readResponse(InputStream stream, NetworkContext context) throws NetworkFailureException {
        try {
            byte[] buf = GeneralUtils.readAllBytes(stream);

            // An empty or missing body leaves errorResp untouched and raises no error.
            if (buf == null || buf.length == 0) {
                LogUtils.error(TAG, "bufToResp buf null");
                return;
            }

            // Raw bytes are cached before parsing, so they remain available even when the JSON is
            // malformed.
            context.cacheInfo.setRawBuf(buf);
            String str = new String(buf);
            mapper.readValue(str, NetworkContext.ErrorResp.class);
            LogUtils.debug(TAG, "rawErrorBuf:%s", str);
            context.errorResp = mapper.readValue(str, NetworkContext.ErrorResp.class);
        } catch (Exception e) {
            throw new NetworkFailureException("readResponse, unpack failed, " + e.getMessage());
        }
    }

    @Override
    public long getContentLength() {
        return 0;
    }
}
