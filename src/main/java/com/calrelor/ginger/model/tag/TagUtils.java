/*
 * Converts between tag lists, id lists and comma-separated strings. The join methods return "" for
 * null or empty input and put the separator only between items. parseIds reverses joinLongIds and
 * skips any piece that is not a valid long.
 */
package com.calrelor.ginger.model.tag;

import android.text.TextUtils;

import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class TagUtils
{
    private static final String LOG_TAG = "Ginger.TagLogic";

    public final static String SEPARATOR = ",";

    public static String joinTagNames(List<Tag> tags, String separator)
    {
        if (tags == null || tags.isEmpty())
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Appending the first item before the loop avoids a leading separator. A null name is
        // appended as the text "null".
        sb.append(tags.get(0).getName());

        for (int i = 1; i < tags.size(); ++i)
        {
            sb.append(separator);
            sb.append(tags.get(i).getName());
        }

        return sb.toString();
    }

    public static String joinTagIds(List<Tag> tags)
    {
        if (tags == null || tags.isEmpty())
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(tags.get(0).getTagId());

        for (int i = 1; i < tags.size(); ++i)
        {
            sb.append(SEPARATOR);
            sb.append(tags.get(i).getTagId());
        }

        return sb.toString();
    }

    /**
     * For example, [3, 17, 42] becomes "3,17,42".
     */
    public static String joinLongIds(List<Long> ids)
    {
        if (ids == null || ids.size() == 0)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean firstIn = true;
        for (long id : ids)
        {
            if (firstIn)
            {
                firstIn = false;
                sb.append(id);
            } else
            {
                sb.append(SEPARATOR).append(id);
            }
        }

        return sb.toString();
    }

    /**
     * Returns a mutable list, never null. For example, "3,x,42" yields [3, 42] and logs one
     * warning for "x".
     */
    public static List<Long> parseIds(String idString)
    {
        List<Long> idList = new LinkedList<Long>();
        if (TextUtils.isEmpty(idString))
        {
            return idList;
        }

        // Pieces are not trimmed, so " 42" fails to parse and is skipped. split drops trailing
        // empty pieces, so "3,4," yields [3, 4] with no warning.
        String[] idStrs = idString.split(SEPARATOR);
        if (idStrs != null)
        {
            for (String idStr : idStrs)
            {
                try
                {
                    idList.add(Long.valueOf(idStr));
                } catch (Exception e)
                {
                    LogUtils.warn(LOG_TAG, "idString to idList ERROR, idStr %s not idValue", idStr);
                }
            }
        }

        return idList;
    }
}
