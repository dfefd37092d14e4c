/*
 * Fetches the tag list from /Tag/GetList and syncs it into local storage through the tag manager.
 * validate builds the NetworkContext with its path and response class, but the request object is
 * only created when the network layer calls isAuthRequired. onResult turns each returned
 * ProtocolTag into a Tag and splits the tags into two lists by state. It deletes the tags whose
 * state is "0" and saves the rest.
 */
package com.calrelor.ginger.model.tag;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.tag.ProtocolGetTagReq;
import com.calrelor.ginger.protocol.tag.ProtocolGetTagResp;
import com.calrelor.ginger.protocol.tag.ProtocolTag;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 获取标签列表
 *
 */
public class GetTagListTask extends ApiBase
{
	@Override
	public void onResult(NetworkContext context, int errorType, int errorCode)
	{
		// Any error, or a response with no data, returns early and leaves local tags untouched.
		if (0 != errorType
				|| 0 != errorCode
				|| context.response == null
				|| context.response.respData == null)
		{
			return;
		}

		ProtocolGetTagResp protoGetTagResp = (ProtocolGetTagResp) context.response.respData;
		// An empty tag list is treated like no data, so nothing is deleted or saved.
		if (protoGetTagResp.tagList == null || protoGetTagResp.tagList.size() == 0)
		{
			return;
		}

		List<Tag> hotTags = new LinkedList<Tag>();
		List<Tag> normalTags = new LinkedList<Tag>();

		for (ProtocolTag protoTag : protoGetTagResp.tagList)
		{
			Tag tag = new Tag();
			tag.setName(protoTag.name);
			tag.setTagId(protoTag.id);
			tag.setKind(protoTag.type);
			tag.setWeight(protoTag.weight);

			LogUtils.verbose(logTag, "Tag, id:%s name:%s kind:%s", tag.getTagId(), tag.getName(),
					tag.getKind());

			// tags with state "0" are deleted locally, the others are saved
			if ("0".equals(protoTag.state))
			{
				hotTags.add(tag);
			} else
			{
				normalTags.add(tag);
			}
		}

		// Deletes are issued before saves, each as one call carrying the whole list.
		AppFacade.getInstance().getTagManager().deleteTags(hotTags);
		AppFacade.getInstance().getTagManager().saveTags(normalTags);

	}

	@Override
	public int getApiId()
	{
		return ProtocolConstants.API_ID_GET_TAG;
	}

	@Override
	protected boolean validate()
	{
		this.context = new NetworkContext() {

			@Override
			public boolean isAuthRequired()
			{
				// The request is assigned inside isAuthRequired, so it exists only after the
				// network layer calls this method.
				request = new ProtocolGetTagReq();

				return true;
			}

			@Override
			public Class<?> getRespClass()
			{
				return ProtocolGetTagResp.class;
			}

		};
		this.context.path = "/Tag/GetList";

		return true;
	}
}
