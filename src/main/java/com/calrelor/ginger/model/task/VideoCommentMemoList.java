/*
 * Wraps a memo list so it can be mapped to and from JSON.
 */
package com.calrelor.ginger.model.task;

import com.calrelor.ginger.model.dao.VideoCommentMemo;

import java.util.List;

public class VideoCommentMemoList {
    public List<VideoCommentMemo> memos;
}
