/*
 * Makes sure tags exist locally. When any are missing it enqueues a GetTagListTask, and it calls
 * back once tags are ready. The constructor registers this object with the API queue for tag-list
 * results, and unregister removes it. Callbacks that wait on a fetch are kept in a set and are
 * invoked on each successful tag-list result.
 */
package com.calrelor.ginger.model.tag;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.protocol.ProtocolConstants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagUpdateNotifier implements ApiListener
{
    public TagUpdateNotifier()
    {
        AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_GET_TAG, this);
    }

    public interface TagCallback
    {
        void onTagsReady();
    }

    public Set<TagCallback> callbacks = new HashSet<TagCallback>();

    /**
     * A missing tag stores the callback and enqueues a full tag-list fetch. A tag that is already
     * present calls back right away on the calling thread.
     */
    public void ensureTag(long tagId, TagCallback callback)
    {
        Tag tag = AppFacade.getInstance().getTagManager().getTag(tagId);
        if (tag == null)
        {
            if (callback != null)
            {
                // The set keeps one entry per callback, so registering the same callback twice
                // still stores it once.
                this.callbacks.add(callback);
            }

            GetTagListTask apiGetTagList = new GetTagListTask();
            AppFacade.getInstance().getApiQueue().enqueue(apiGetTagList);
        } else
        {
            if (callback != null)
            {
                callback.onTagsReady();
            }
        }

    }

    public void ensureTags(List<Long> tagIdList, TagCallback callback)
    {
        if ((tagIdList == null || tagIdList.size() == 0) && callback != null)
        {
            callback.onTagsReady();

            return;
        }

        List<Tag> tags = AppFacade.getInstance().getTagManager().getTagsByIds(tagIdList);
        // A size mismatch means some id was not found locally. For example, 3 ids requested and 2
        // loaded triggers a fetch.
        if (tags == null || tags.size() != tagIdList.size())
        {
            if (callback != null)
            {
                this.callbacks.add(callback);
            }
            GetTagListTask apiGetTagList = new GetTagListTask();
            AppFacade.getInstance().getApiQueue().enqueue(apiGetTagList);
        } else
        {
            if (callback != null)
            {
                callback.onTagsReady();
            }
        }
    }

    public void unregister()
    {
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_GET_TAG, this);
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode)
    {
        // Failed fetches do not notify, so waiting callbacks stay pending.
        if (0 == errorCode && 0 == errorType)
        {
            this.notifyCallbacks();
        }
    }

    private void notifyCallbacks()
    {
        for (TagCallback callback : callbacks)
        {
            callback.onTagsReady();
        }
    }
}
