/*
 * Uncaught-exception handler that writes the crash's stack trace to the log and to the error log
 * file under StoragePaths.dbKey, then ends the process with exit status 0.
 */
package com.calrelor.ginger.model;

import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 全局异常捕获(未捕获异常)处理类
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "Ginger.UncaughtExceptionHandler";

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The file is created first if missing; a creation failure is printed and the write below
        // is still attempted.
        File errorFile = new File(StoragePaths.dbKey + "/" + StoragePaths.errorLogFile);
        if (!errorFile.exists()) {
            try {
                errorFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The trace is rendered into memory once, so the log and the file get the same text.
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(byteOut);
            throwable.printStackTrace(out);

            LogUtils.error(TAG, byteOut.toString());

            FileUtils.writeBytes(StoragePaths.dbKey, StoragePaths.errorLogFile, byteOut.toByteArray());
            byteOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 退出程序
        System.exit(0);
    }

}
