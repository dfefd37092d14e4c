/*
 * Streams a file in either direction, using context.sessionTag as the local path: writeRequest
 * uploads that file as the raw request body, and readResponse downloads the response body into it.
 * Both copy in 8 KB chunks, and contentLength records the uploaded file's size.
 */
package com.calrelor.ginger.network.buffer;

import android.text.TextUtils;

import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.network.exception.NetworkException;
import com.calrelor.ginger.network.exception.NetworkFailureException;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class FileBufOperator extends BufferOperator {
    private static final String TAG = "Ginger.FileBufOperator";
    private static final int BUFFER_SIZE = 8192;

    @Override
    public void writeRequest(NetworkContext context, HttpURLConnection conn) throws NetworkException {
        FileInputStream in = null;
        try {
            // The missing-file NetworkException is caught below and rethrown, so callers see its
            // message prefixed with "sendReq, pack failed, ".
            if (!FileUtils.fileExists(context.sessionTag)) {
                throw new NetworkException("File not exist, path:" + context.sessionTag);
            }

            OutputStream out = conn.getOutputStream();
            // Size is taken before copying, so getContentLength reports the file length even if
            // the copy later fails.
            contentLength = new File(context.sessionTag).length();

            byte[] buffer = new byte[BUFFER_SIZE];
            in = new FileInputStream(context.sessionTag);
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            LogUtils.debug(TAG, "sendReq suc, path:%s", context.sessionTag);
            return;
        } catch (Exception e) {
            throw new NetworkException("sendReq, pack failed, " + e.getMessage());
        } finally {
            // Only the file stream is closed here; the connection's output stream is not closed by
            // this method.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void readResponse(InputStream stream, NetworkContext context) throws NetworkFailureException {
        // Checked outside the try, so this failure keeps its own message instead of the
        // "readResponse, " prefix.
        if (TextUtils.isEmpty(context.sessionTag)) {
            throw new NetworkFailureException("File path null");
        }

        try {
            File dlFile = new File(context.sessionTag);
            if (!dlFile.exists()) {
                dlFile.createNewFile();
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            FileOutputStream out = null;

            try {
                // Opening without append truncates any existing file, so a repeated download
                // replaces rather than extends it.
                out = new FileOutputStream(context.sessionTag);
                int len = 0;
                while ((len = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            throw new NetworkFailureException("readResponse, " + e.getMessage());
        }
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }
}
