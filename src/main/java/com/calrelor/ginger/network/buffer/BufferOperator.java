/*
 * Base for the request and response codecs: each subclass writes a NetworkContext's request onto
 * an HttpURLConnection and reads the response stream back into the context.
 */
package com.calrelor.ginger.network.buffer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.network.exception.NetworkException;
import com.calrelor.ginger.network.exception.NetworkFailureException;

import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class BufferOperator {
    protected ObjectMapper mapper;
    /**
     * Stays -1 until a subclass that tracks size sets it during writeRequest.
     */
    protected long contentLength = -1;

    public BufferOperator() {
        mapper = new ObjectMapper();
        // Disables getter, setter and creator detection, then lets Jackson use fields of any
        // visibility, so JSON mirrors declared fields and unknown response keys are skipped.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public abstract void writeRequest(NetworkContext context, HttpURLConnection conn) throws NetworkException;

    public abstract void readResponse(InputStream stream, NetworkContext context) throws NetworkFailureException;

    public abstract long getContentLength();
}
