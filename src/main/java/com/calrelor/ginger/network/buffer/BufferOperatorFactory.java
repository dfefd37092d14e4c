/*
 * Maps a numeric buffer type to a fresh codec: 1 JSON, 4 URL-encoded form, 6 or 7 file streaming,
 * 9 multipart form data.
 */
package com.calrelor.ginger.network.buffer;

public class BufferOperatorFactory {
    // unknown buffer types yield null
    public static BufferOperator create(int bufType) {
        // A new instance per call matters because codecs keep per-request contentLength state.
        BufferOperator bufOperator = null;

        switch (bufType) {
        case 9:
            bufOperator = new FormDataBufOperator();
            break;
        case 6:
        case 7:
            bufOperator = new FileBufOperator();
            break;
        case 4:
            bufOperator = new UrlEncodedBufOperator();
            break;
        case 1:
            bufOperator = new JsonBufOperator();
            break;
        default:
            bufOperator = null;
            break;
        }

        return bufOperator;
    }
}
