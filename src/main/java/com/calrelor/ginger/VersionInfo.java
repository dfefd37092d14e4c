/*
 * Parses the asset "ts.ver" line by line in the constructor, keeping the text after the prefixes
 * "g=", "id=", "number=" and "branch=". The getters return those values, and a key that is missing
 * or never reached stays null.
 */
package com.calrelor.ginger;

import android.content.Context;

import com.calrelor.ginger.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VersionInfo {
    public static final String LOG_PREFIX = "Ginger.";
    /**
     * Uses the fully qualified class name, giving "Ginger.com.calrelor.ginger.VersionInfo".
     */
    private static final String TAG = LOG_PREFIX + VersionInfo.class.getName();

    private String branch;
    private String group;
    private String id;
    private String number;

    public VersionInfo(Context context) {
        InputStream is;
        try {
            is = context.getResources().getAssets().open("ts.ver");
            if (is != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(is));

                // Reads to end of stream; a repeated key overwrites the earlier value, and unknown
                // lines are skipped.
                while (true) {
                    String line = r.readLine();
                    if (line == null)
                        break;

                    LogUtils.debug(TAG, "line:" + line);
                    if (line.startsWith("g=")) {
                        group = line.substring(2);
                    } else if (line.startsWith("id=")) {
                        id = line.substring("id=".length());
                    } else if (line.startsWith("number=")) {
                        // For example, "number=42" stores "42".
                        number = line.substring("number=".length());
                    } else if (line.startsWith("branch=")) {
                        branch = line.substring("branch=".length());
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public String getGroup() {
        return group;
    }
    public String getBranch() {
        return branch;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

}
