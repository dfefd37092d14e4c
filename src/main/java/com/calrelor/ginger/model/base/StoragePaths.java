/*
 * Holds static paths for the database and the app folders. The defaults are computed once at class
 * load, and setBasePaths recomputes every folder from the roots it is given.
 */
package com.calrelor.ginger.model.base;

public class StoragePaths {
    public static String dbKey = "";

    public static String dbName = "ginger.db";
    public static String rootDir = "";

    /**
     * Until setBasePaths runs, rootDir is empty, so these resolve under "/Calrelor/" at the
     * filesystem root.
     */
    public static String calrelorDir = rootDir+ "/Calrelor/";

    public static String imageDir = calrelorDir + "/image/";
    public static String tempDir = calrelorDir + "/temp/";
    public static String videoDir = calrelorDir + "/video/";
    public static String downloadDir = calrelorDir + "/download/";
    public static String stickerDir = calrelorDir + "/sticker/";

    public static String noMediaFile = ".nomedia";

    public static String errorLogFile = "excetpion.err";

    /**
     * Media folders go under the public root and downloads under the private one. For example,
     * public root "/sdcard" gives imageDir "/sdcard/Calrelor//image/", with the doubled slash.
     * dbName, dbKey and the file names stay unchanged.
     */
    public static void setBasePaths(String privateRootDir, String publicRootDir) {
        rootDir = publicRootDir;
        calrelorDir= rootDir+ "/Calrelor/";

        imageDir = calrelorDir + "/image/";
        tempDir = calrelorDir + "/temp/";
        videoDir = calrelorDir + "/video/";
        downloadDir = privateRootDir+ "/download/";
        stickerDir= calrelorDir + "/sticker/";
    }
}
