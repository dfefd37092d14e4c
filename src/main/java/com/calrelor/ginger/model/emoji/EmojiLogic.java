/*
 * Resolves emoji items to drawables, file paths and decoded GIF Movies, combining three built-in
 * static groups with GIF groups read from the database stores. Static items are looked up by group
 * id and by index into resource arrays. Anything that does not resolve falls back to the app icon,
 * and getEmojiMovie takes that fallback as the cue to load a downloaded file whose path
 * getCachedFilePath builds from the URL. Decoded Movies are kept in two ten-entry LRU caches, one
 * keyed by resource id and one by file path, and URL-to-path results are memoized in a map; all of
 * this state is static and shared by every caller. parseDiceFaces separately maps a three-number
 * string to dice face drawables.
 */
package com.calrelor.ginger.model.emoji;

import android.content.Context;
import android.graphics.Movie;
import android.text.TextUtils;
import android.util.LruCache;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.model.dao.GifGroupInfo;
import com.calrelor.ginger.model.dao.GifItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EmojiLogic {
    private static final int CACHE_SIZE = 10;
    private static final int DEFAULT_ICON = R.drawable.app_icon;
    /**
     * Built-in groups, filled by the static block below; getItemResId casts each entry it finds to
     * StaticEmojiGroup.
     */
    private static List<EmojiGroup> groups = new LinkedList<>();
    /**
     * Decoded bundled GIFs keyed by drawable id; with LruCache's default entry size of one, it
     * holds up to ten Movies.
     */
    private static LruCache<Integer, Movie> resMovieCache = new LruCache<>(10);
    private static final String TAG = "Ginger.EmojiLogic";
    /**
     * Decoded downloaded GIFs keyed by absolute file path, also capped at ten entries.
     */
    private static LruCache<String, Movie> urlMovieCache = new LruCache<>(10);
    /**
     * Memo from URL to computed file path, never evicted; it is keyed by URL alone, so a URL first
     * seen under one group and item keeps that path for later calls with other ids.
     */
    private static Map<String, String> urlPathMap = new HashMap<>();

    static {
        // Group 0 holds the single dice item. In each group, index i of the item, thumbnail and
        // name arrays describes the same emoji, and that index is the itemId that getItemResId
        // takes.
        groups.add(new StaticEmojiGroup(0, R.drawable.emoji_fav_icon, new Integer[]{Integer
                .valueOf(R.drawable.dice)}, new Integer[]{Integer.valueOf(R.drawable.dice_thumb)},
                new String[]{"摇色子"}));
        // Group 1 has eight items, so its valid itemIds are 0 to 7.
        groups.add(new StaticEmojiGroup(1, R.drawable.emoji_ginger_icon, new Integer[]{Integer
                .valueOf(R.drawable.emoji_laugh), Integer.valueOf(R.drawable.emoji_hello), Integer
                .valueOf(R.drawable.emoji_kiss), Integer.valueOf(R.drawable.emoji_nosebleed),
                Integer.valueOf(R.drawable.emoji_angry), Integer.valueOf(R.drawable.emoji_sweat),
                Integer.valueOf(R.drawable.emoji_dizzy), Integer.valueOf(R.drawable.emoji_spit)},
                new Integer[]{Integer.valueOf(R.drawable.emoji_laugh_thumb), Integer.valueOf(R
                        .drawable.emoji_hello_thumb), Integer.valueOf(R.drawable.emoji_kiss_thumb),
                        Integer.valueOf(R.drawable.emoji_nosebleed_thumb), Integer.valueOf(R
                        .drawable.emoji_angry_thumb), Integer.valueOf(R.drawable
                        .emoji_sweat_thumb), Integer.valueOf(R.drawable.emoji_dizzy_thumb),
                        Integer.valueOf(R.drawable.emoji_spit_thumb)}, new String[]{"大笑", "打招呼",
                "么么哒", "流鼻血", "发怒", "汗", "晕", "喷血"}));
        groups.add(new StaticEmojiGroup(2, R.drawable.emoji_shallot_icon, new Integer[]{Integer
                .valueOf(R.drawable.shallot_maigemeng), Integer.valueOf(R.drawable
                .shallot_xiaogongju), Integer.valueOf(R.drawable.shallot_zan), Integer
                .valueOf(R.drawable.shallot_xiaoku), Integer.valueOf(R.drawable.shallot_liwo),
                Integer.valueOf(R.drawable.shallot_guaibaobaolo), Integer.valueOf(R.drawable
                        .shallot_ranbingluan), Integer.valueOf(R.drawable.shallot_xiasibaobao)},
                new Integer[]{Integer.valueOf(R.drawable.shallot_maigemeng_thumb), Integer
                        .valueOf(R.drawable.shallot_xiaogongju_thumb), Integer.valueOf(R.drawable
                        .shallot_zan_thumb), Integer.valueOf(R.drawable.shallot_xiaoku_thumb),
                        Integer.valueOf(R.drawable.shallot_liwo_thumb), Integer.valueOf(R.drawable
                        .shallot_guaibaobaolo_thumb), Integer.valueOf(R.drawable
                        .shallot_ranbingluan_thumb), Integer.valueOf(R.drawable
                        .shallot_xiasibaobao_thumb)}, new String[]{"卖个萌", "小公举", "赞哦", "笑CRY",
                "没人理", "怪宝宝", "然并卵", "吓死宝宝"}));
    }

    /**
     * Returns null when url is empty or its hash is empty. Otherwise it builds
     * stickerDir/<groupId>/<itemId>_<md5 of url>, so group 5 with item 3 gives .../5/3_<hash>, and
     * it creates the group directory as a side effect. The file itself is neither created nor
     * checked here.
     */
    public static String getCachedFilePath(long groupId, int itemId, String url) {
        String path = null;
        if (!TextUtils.isEmpty(url)) {
            path = urlPathMap.get(url);
            if (TextUtils.isEmpty(path)) {
                String nameMd5 = GeneralUtils.md5Hex(url.getBytes());
                if (!TextUtils.isEmpty(nameMd5)) {
                    File dir = new File(StoragePaths.stickerDir, String.valueOf(groupId));
                    if (!dir.exists() || !dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    path = new File(dir, itemId + "_" + nameMd5).getAbsolutePath();
                    urlPathMap.put(url, path);
                }
            }
        }
        return path;
    }

    /**
     * Hands out the shared static list itself, so any change a caller makes is seen by
     * getItemResId.
     */
    public static List<EmojiGroup> getGroups() {
        return groups;
    }

    /**
     * Linear search by groupId. An unknown group, or an itemId outside 0..length-1, yields
     * DEFAULT_ICON; for example, group 1 with itemId 8 or -1.
     */
    public static int getItemResId(long groupId, int itemId) {
        EmojiGroup emojiGroup = null;
        for (EmojiGroup group : groups) {
            if (group.groupId == groupId) {
                emojiGroup = group;
                break;
            }
        }
        if (emojiGroup == null) {
            return DEFAULT_ICON;
        }
        StaticEmojiGroup group2 = (StaticEmojiGroup) emojiGroup;
        return itemId >= 0 && itemId < group2.itemResIds.length ? group2.itemResIds[itemId]
                .intValue() : DEFAULT_ICON;
    }

    public static Movie getEmojiMovie(Context context, long groupId, int itemId, String url) {
        int resId = getItemResId(groupId, itemId);
        // DEFAULT_ICON is app_icon, so this branch covers every id pair that getItemResId could
        // not resolve.
        if (R.drawable.app_icon == resId) {
            // Not a bundled emoji: decode the downloaded GIF file
            String path = getCachedFilePath(groupId, itemId, url);
            // The file's existence is checked before the cache lookup, so a cached Movie is not
            // returned once its file is gone.
            if (!FileUtils.fileExists(path)) {
                LogUtils.error(TAG, "getEmojiMovie null, groupId:" + groupId + " itemId:" + itemId
                        + "  url:" + url);
                return null;
            }
            Movie movie = urlMovieCache.get(path);
            if (movie != null) {
                return movie;
            }
            movie = Movie.decodeFile(path);
            // A file or resource Movie can't decode gives null, which LruCache refuses.
            if (movie != null) urlMovieCache.put(path, movie);
            return movie;
        }
        Movie movie = resMovieCache.get(resId);
        if (movie != null) {
            return movie;
        }
        // Bundled items are decoded from the raw resource stream on first use and reused from
        // resMovieCache after that.
        movie = Movie.decodeStream(context.getResources().openRawResource(resId));
        if (movie != null) resMovieCache.put(resId, movie);
        return movie;
    }

    /**
     * True only for group 0 item 0, the dice entry of the first built-in group.
     */
    public static boolean isDefaultItem(long groupId, int itemId) {
        return 0 == groupId && itemId == 0;
    }

    /**
     * Builds one GifEmojiGroup per stored group row, each with its current item list. A group
     * whose item query returns null is skipped, while an empty list still gives a group with count
     * 0. The order follows loadAllGroups, and the built-in static groups are not included.
     */
    public static List<EmojiGroup> loadGroupsWithItems() {
        List<EmojiGroup> ret = new ArrayList<>();
        List<GifGroupInfo> gifGroupInfos = AppFacade.getInstance().getGifGroupInfoStore()
                .loadAllGroups();
        if (gifGroupInfos != null) {
            for (GifGroupInfo info : gifGroupInfos) {
                List<GifItemInfo> infos = AppFacade.getInstance().getGifItemInfoStore()
                        .queryItemsByGroup(info.getId().longValue());
                if (infos != null) {
                    ret.add(new GifEmojiGroup(info.getId().longValue(), infos, info.getIcon()));
                }
            }
        }
        return ret;
    }

    /**
     * Needs exactly three comma-separated integers. "1,4,9" gives dice_1, dice_4 and dice_6, since
     * any value other than 1 to 5, including 0 or a negative, maps to face 6. "1,2," splits into
     * only two parts because trailing empty strings are dropped, so it returns null.
     */
    public static int[] parseDiceFaces(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String[] numStr = data.split(",");
        if (numStr == null || numStr.length != 3) {
            return null;
        }
        int[] numRes = new int[numStr.length];
        int i = 0;
        while (i < numRes.length) {
            try {
                // A part that is not a plain integer, such as " 2" with a space, throws here and
                // makes the whole result null rather than partial.
                switch (Integer.parseInt(numStr[i])) {
                    case 1:
                        numRes[i] = R.drawable.dice_1;
                        break;
                    case 2:
                        numRes[i] = R.drawable.dice_2;
                        break;
                    case 3:
                        numRes[i] = R.drawable.dice_3;
                        break;
                    case 4:
                        numRes[i] = R.drawable.dice_4;
                        break;
                    case 5:
                        numRes[i] = R.drawable.dice_5;
                        break;
                    default:
                        numRes[i] = R.drawable.dice_6;
                        break;
                }
                i++;
            } catch (Exception e) {
                LogUtils.warn(TAG, "parse dice number ERROR!");
                return null;
            }
        }
        return numRes;
    }

    /**
     * Empties only the resource cache; urlMovieCache and urlPathMap keep their entries.
     */
    public static void clearMovieCache() {
        resMovieCache.evictAll();
    }
}
