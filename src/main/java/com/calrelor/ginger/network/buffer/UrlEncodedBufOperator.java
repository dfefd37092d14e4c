/*
 * Encodes a request object as an application/x-www-form-urlencoded body by reflection over its
 * public fields, buffering the whole body first so contentLength can be set to its byte count
 * before writing. Responses are ignored.
 */
package com.calrelor.ginger.network.buffer;

import com.calrelor.ginger.network.NetworkConstants;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.network.exception.NetworkException;
import com.calrelor.ginger.network.exception.NetworkFailureException;
import com.calrelor.ginger.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class UrlEncodedBufOperator extends BufferOperator {
    private static final String TAG = "Ginger.UrlEncodedBufOperator";

    @Override
    public void writeRequest(NetworkContext context, HttpURLConnection conn) throws NetworkException {
        boolean firstRead = true;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        // A null request throws NullPointerException here, outside the try, so it is not wrapped
        // as NetworkException.
        Class cls = context.request.getClass();
        try {
            OutputStream out = conn.getOutputStream();

            // getFields covers public fields only, inherited ones included, in no guaranteed
            // order; the Jackson settings from the base class play no part here.
            for (Field field : cls.getFields()) {
                String name = URLEncoder.encode(field.getName(), NetworkConstants.CHARSET);
                // Null fields are omitted entirely. Example: a="x y", b=null, c=3 produce
                // a=x+y&c=3, since URLEncoder turns spaces into plus signs.
                if (field.get(context.request) != null) {
                    String value = URLEncoder.encode(field.get(context.request).toString(), NetworkConstants.CHARSET);
                    // firstRead suppresses the separator before the first emitted pair, so skipped
                    // null fields never cause a leading or doubled &.
                    if (firstRead) {
                        firstRead = false;
                    } else {
                        arrayOutputStream.write('&');
                    }
                    arrayOutputStream.write(name.getBytes(NetworkConstants.CHARSET));
                    arrayOutputStream.write('=');
                    arrayOutputStream.write(value.getBytes(NetworkConstants.CHARSET));
                }
            }

            LogUtils.info(TAG, "UrlEncodedBuf req: %s", new String(arrayOutputStream.toByteArray()));
            contentLength = arrayOutputStream.toByteArray().length;
            out.write(arrayOutputStream.toByteArray());
        } catch (Exception e) {
            LogUtils.error(TAG, "send UrlEncodeBuf encode failed");
            throw new NetworkException("sendReq pack failed, " + e.getMessage());
        }
    }

    @Override
    public void readResponse(InputStream in, NetworkContext context) throws NetworkFailureException {
        return;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }
}
