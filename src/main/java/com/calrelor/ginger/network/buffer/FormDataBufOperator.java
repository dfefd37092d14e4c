/*
 * Builds a multipart/form-data upload: a JSON part named data holding the serialised request, an
 * optional part named file from the path in sessionTag, an optional part named file1 from the path
 * in requestTag, then the closing boundary. readResponse parses the reply into the class of the
 * response object already on the context and then decodes its data node into respClass. Every
 * written line ends with CRLF.
 */
package com.calrelor.ginger.network.buffer;

import com.calrelor.ginger.network.NetworkConstants;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.network.exception.NetworkException;
import com.calrelor.ginger.network.exception.NetworkFailureException;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class FormDataBufOperator extends BufferOperator {
    private static final String TAG = "Ginger.FormDataBufOperator";

    /**
     * Multipart framing as defined for MIME uses CRLF line ends.
     */
    private static final String NEWLINE = "\r\n";

    public FormDataBufOperator() {
        super();
    }

    @Override
    public void writeRequest(NetworkContext context, HttpURLConnection conn) throws NetworkException {
        if (context.request == null) {
            throw new NetworkException("sendReq, req null");
        }

        try {
            OutputStream out = conn.getOutputStream();

            StringBuilder sb = new StringBuilder();
            // BOUNDARY is written unchanged here and before each later part, with "--" appended
            // only on the closing line.
            sb.append(ProtocolConstants.BOUNDARY).append(NEWLINE);
            sb.append("Content-Disposition: form-data; name=\"data\"").append(NEWLINE);
            sb.append("Content-Type: application/json; charset=" + NetworkConstants.CHARSET).append(NEWLINE);
            // The empty line ends the part headers; the JSON body and a CRLF follow.
            sb.append(NEWLINE);
            sb.append(mapper.writeValueAsString(context.request)).append(NEWLINE);
            byte[] data = sb.toString().getBytes();
            LogUtils.debug(TAG, "sendReq, json:%s", sb.toString());
            out.write(data);

            // The part is added only when FileUtils.fileExists accepts the path; otherwise it is
            // skipped without error.
            if (FileUtils.fileExists(context.sessionTag)) {
                File file = new File(context.sessionTag);
                StringBuilder sb2 = new StringBuilder();
                sb2.append(ProtocolConstants.BOUNDARY).append(NEWLINE);
                sb2.append("Content-Disposition:form-data;Content-Type:").append(
                        getContentType(file)).append(";name=\"");
                sb2.append("file").append("\";").append("filename=\"")
                        .append(file.getName()).append("\"").append(NEWLINE)
                        .append(NEWLINE);
                out.write(sb2.toString().getBytes());
                // The whole file is loaded into memory before writing, so memory use grows with
                // file size.
                out.write(readFileBytes(file));
                out.write((NEWLINE).getBytes());
            }

            // Same layout as the sessionTag part, under the field name file1.
            if (FileUtils.fileExists(context.requestTag)) {
                File file = new File(context.requestTag);
                StringBuilder sb2 = new StringBuilder();
                sb2.append(ProtocolConstants.BOUNDARY).append(NEWLINE);
                sb2.append("Content-Disposition:form-data;Content-Type:").append(
                        getContentType(file)).append(";name=\"");
                sb2.append("file1").append("\";").append("filename=\"")
                        .append(file.getName()).append("\"").append(NEWLINE)
                        .append(NEWLINE);
                out.write(sb2.toString().getBytes());
                out.write(readFileBytes(file));
                out.write((NEWLINE).getBytes());
            }

            // The closing delimiter is the boundary followed by "--" and CRLF, which ends the
            // multipart body.
            StringBuilder sb3 = new StringBuilder();
            sb3.append(ProtocolConstants.BOUNDARY).append("--");
            out.write(sb3.append(NEWLINE).toString().getBytes());
        } catch (Exception e) {
            throw new NetworkException("sendReq, pack failed, " + e.getMessage());
        }
    }

    /**
     * Chooses the part MIME type from the path suffix, ignoring case: "photo.JPG" gives
     * image/jpeg, "a.png" image/png, and "a.jpeg" or any other name application/octet-stream.
     */
    private String getContentType(File file) {
        String type = "application/octet-stream";
        String path = file.getPath();
        if (path.toLowerCase().endsWith(".jpg")) {
            type = "image/jpeg";
        } else if (path.toLowerCase().endsWith(".png")) {
            type = "image/png";
        }
        LogUtils.debug(TAG, "getContentType: %s, path %s", type,
                file.getAbsolutePath());
        return type;
    }

    /**
     * Reads the file in 8 KB chunks into a byte array and closes the file stream after the loop.
     */
    private byte[] readFileBytes(File file) throws Exception {
        FileInputStream inputStream = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];

        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        inputStream.close();
        return out.toByteArray();
    }

    @Override
    public void readResponse(InputStream stream, NetworkContext context) throws NetworkFailureException {

        try {
            byte[] buf = GeneralUtils.readAllBytes(stream);

            if (buf == null || buf.length == 0) {
                LogUtils.error(TAG, "bufToResp buf null");
                return;
            }

            context.cacheInfo.setRawBuf(buf);
            String str = new String(buf);
            LogUtils.debug(TAG, "rawBuf:%s", str);
            // Deserialises into the runtime class of the response already on the context, so
            // context.response must be preset; if it is null the NullPointerException is rethrown
            // as NetworkFailureException.
            context.response = mapper.readValue(str, context.response.getClass());
            // Second pass: the generic data node is re-read as respClass; with no node or no
            // respClass, respData stays unset.
            if (context.response != null && context.response.dataNode != null && context.respClass != null) {
                String dataString = context.response.dataNode.toString();
                context.response.respData = mapper.readValue(dataString, context.respClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetworkFailureException("readResponse, " + e.getMessage());
        }
    }

    @Override
    public long getContentLength() {
        // Always 0; the multipart body size is not recorded.
        return 0;
    }
}
