/*
 * Static helpers that turn server group data into local GroupInfo rows, remove a group's local
 * data, and decide when to enqueue network refreshes. Server objects pass through
 * convertGroupInfo, which updates the stored row when there is one, and then into GroupInfoStore;
 * entries whose state is "0" are deleted instead. The refresh helpers compare the current time
 * with a stored timestamp and enqueue an API call on the shared queue once the interval has
 * passed.
 */
package com.calrelor.ginger.model.group;

import android.text.TextUtils;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.api.ApiGetGroupTextMessage;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.dao.GroupExtraInfo;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolContactGroupInfo;
import com.calrelor.ginger.protocol.group.ProtocolGroupInfo;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Group util methods.
 * 
 */
public class GroupHelper {

	public static final String SEPARATOR = ",";
	
	private static final String TAG = "Ginger.GroupInfoLogic";

	/**
	 * Joins ids with SEPARATOR; for example, [3, 5, 7] becomes "3,5,7". Null or empty input gives
	 * an empty string.
	 */
	public static String joinIds(List<Long> idList) {
		if (idList == null || idList.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Long id : idList) {
			long l = id;
			if (first) {
				first = false;
				sb.append(l);
			}
			else {
				sb.append(SEPARATOR).append(l);
			}
		}
		return sb.toString();
	}

	/**
	 *  群设置信息标识位 Flag: bit 0 set means the group's messages are muted.
	 * 
	 * @param groupId
	 * @return
	 */
	public static boolean isMuted(long groupId) {
		GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(groupId);
		// A group that is not stored locally, or one with no settings flag, counts as not muted.
		return groupInfo != null && groupInfo.getSettingsFlag() != null && (groupInfo.getSettingsFlag() & ProtocolConstants.ContactSettingsFlagMask.GroupMute) > 0;
	}

	/**
	 * 群消息提醒是否开启, the inverse of isMuted.
	 */
	public static boolean isMsgNotifyOn(long groupId) {
		return !isMuted(groupId);
	}
	
	/**
	 * The inverse of joinIds: "3,x,7" yields [3, 7], with "x" logged and skipped. Null or empty
	 * input yields an empty list, never null.
	 */
	public static List<Long> parseGroupIds(String idListStr) {
		List<Long> idList = new LinkedList<Long>();
		if (!TextUtils.isEmpty(idListStr)) {
			String[] idStrs = idListStr.split(SEPARATOR);
			if (idStrs == null) {
				return idList;
			}
			for (String idStr : idStrs) {
				try {
					idList.add(Long.valueOf(idStr));
				} catch (Exception e) {
					LogUtils.warn(TAG, "idString to idList ERROR, idStr %s not idValue", idStr);
				}
			}
			LogUtils.debug(TAG, "idStrs:%s, idList:%s", idListStr, idList);
		}
		return idList;
	}
	
	/**
	 * The group row is kept but marked as not a member, and the memberType of -1 keeps the stored
	 * type. Messages and the conversation for talker type 1 are then removed, along with all local
	 * member rows.
	 */
	public static void deleteGroup(long groupId) {
		// set group membership
		AppFacade.getInstance().getGroupInfoStore().updateMembership(groupId, false, -1);
		AppFacade.getInstance().getMessageStore().deleteByTalker(groupId, 1);
		AppFacade.getInstance().getConversationStore().deleteConversation(groupId, 1);
		AppFacade.getInstance().getGroupMemberStore().deleteByGroupId(groupId);
	}
	
	public static void saveGroupInfo(ProtocolGroupInfo groupInfo, boolean isInGroup) {
		if (groupInfo == null) {
			return;
		}
		// A state of "0" deletes the local row instead of saving it.
		if ("0".equals(groupInfo.state)) {
			AppFacade.getInstance().getGroupInfoStore().deleteById(groupInfo.id);
			return;
		}
		GroupInfo item = convertGroupInfo(groupInfo, isInGroup);
		AppFacade.getInstance().getGroupInfoStore().save(item);
	}
	
	/**
	 * Starts from the stored row when one exists, so fields the server object does not set, such
	 * as settingsFlag for a plain ProtocolGroupInfo, keep their stored values.
	 */
	private static GroupInfo convertGroupInfo(ProtocolGroupInfo groupInfo, boolean isInGroup) {
		GroupInfo item = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(groupInfo.id);
		if (item == null) {
			item = new GroupInfo();
		}
		item.setGroupId(groupInfo.id);
		item.setAvatar(groupInfo.avatar);
		item.setLikeCount(groupInfo.goodCount);
		item.setMaleRatio(groupInfo.manCount * (1.0f));
		item.setOwnerId(groupInfo.ownerId);
		item.setSubject(groupInfo.subject);
		// Creation time is multiplied by 1000, so 1500 becomes 1500000, while modifyTime below is
		// stored unscaled.
		item.setCreateTime(groupInfo.createTime * 1000L);

		item.setUpdateTime(groupInfo.modifyTime);
		item.setTags(groupInfo.tags);
		item.setIntro(groupInfo.intro);
		item.setMemberCount(groupInfo.memberCount);
		item.setChatBg(groupInfo.chatBgUrl);
		item.setWelcomeMsg(groupInfo.welcome);
		item.setPermission(groupInfo.permission);
		item.setMemberType(groupInfo.memberType);
		if (isInGroup) {
			item.setIsMember(isInGroup);
		}  
		else {
			item.setIsMember(groupInfo.nowUserInGroup);
		}
		if (groupInfo instanceof ProtocolContactGroupInfo) {
			ProtocolContactGroupInfo contactGroupInfo = (ProtocolContactGroupInfo) groupInfo;
			item.setSettingsFlag(contactGroupInfo.settingsFlag);
		}
		return item;
	}
	
	/**
	 * Rows with state "0" are deleted by key and the rest are saved in one batch. deleteByIds
	 * ignores an empty list, while saveAll still runs and notifies even when every entry was
	 * deleted.
	 */
	public static void saveGroupInfos(List<ProtocolGroupInfo> groups, boolean isMemberList) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		List<Long> delIds = new LinkedList<Long>();
		List<GroupInfo> infoList = new LinkedList<GroupInfo>();
		for (ProtocolGroupInfo groupInfo : groups) {
			if ("0".equals(groupInfo.state)) {
				delIds.add(groupInfo.id);
				continue;
			}
			GroupInfo item = convertGroupInfo(groupInfo, isMemberList);
			infoList.add(item);
		}
		AppFacade.getInstance().getGroupInfoStore().deleteByIds(delIds);
		AppFacade.getInstance().getGroupInfoStore().saveAll(infoList);
	}

	public static void saveGroupInfo(ProtocolGroupInfo groupInfo) {
		saveGroupInfo(groupInfo, false);
	}
	/**
	 * 获取群信息
	 * @param groupId
	 * @return
	 */
	public static GroupInfo getGroupInfo(long groupId) {
		if (groupId < 0) {
			return null;
		}
		// A missing row enqueues a profile fetch for that id, and null is returned right away
		// rather than the fetched data.
		GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(groupId);
		if (groupInfo == null) {
			List<Long> idList = new LinkedList<Long>();
			idList.add(Long.valueOf(groupId));
			GetGroupInfoApi api = new GetGroupInfoApi(idList, "profile");
			AppFacade.getInstance().getApiQueue().enqueue(api);
		}
		return groupInfo;
	}
	/**
	 * 热门群列表
	 */
	public static void refreshGroupInfo() {
		long lastCheckTimeStamp = AppFacade.getInstance().getPushConfig()
				.getLong(ConfigStore.ConfigKey.TOP_GROUP_CHECK_TS, -1);
		long now = System.currentTimeMillis();
		// Refreshes when more than 180000 ms have passed or the stored time lies in the future.
		// The default of -1 for a missing key makes the gap larger than the window, so a first
		// call enqueues. The timestamp is not written here.
		if (now - lastCheckTimeStamp < 0
				|| now - lastCheckTimeStamp > 3 * 60 * 1000) {
			ApiGetTopGroupList api = new ApiGetTopGroupList();
			AppFacade.getInstance().getApiQueue().enqueue(api);
		}
	}
	/**
	 * banner图片列表
	 */
	public static void refreshGroupConfig() {
		long lastCheckTimeStamp = AppFacade.getInstance().getPushConfig()
				.getLong(ConfigStore.ConfigKey.ADS_CHECK_TIME, -1);
		long now = System.currentTimeMillis();
		// Same check with a window of 7200000 ms, keyed by the ads check time.
		if (now - lastCheckTimeStamp < 0
				|| now - lastCheckTimeStamp > 2 * 60 * 60 * 1000) {
			// 2小时请求图片
			GetAdsApi api = new GetAdsApi();
			AppFacade.getInstance().getApiQueue().enqueue(api);
		}
	}
	/**
	 * 群广播消息
	 * @param groupId
	 */
	public static void onGroupViewed(long groupId) {
		GroupExtraInfo info = AppFacade.getInstance().getGroupExtraStore().getGroupExtraInfo(groupId);
		// Refetches when there is no extra row, no update time, or at least 3600000 ms have
		// passed. The stored update time, or 0 when it is absent, is passed to the request.
		if (info == null || info.getCardMsgUpdateTime() == null || System.currentTimeMillis() 
				- info.getCardMsgUpdateTime() >= 60 * 60 * 1000) {
			ApiGetGroupTextMessage api = new ApiGetGroupTextMessage(groupId,
					info == null || info.getCardMsgUpdateTime() == null ? 0
							: info.getCardMsgUpdateTime());
			AppFacade.getInstance().getApiQueue().enqueue(api);
		}
	}
	
	/**
	 * Get group member count.
	 */
	public static long getMemberCount(Long groupId) {
		// A null id gives 0; otherwise only locally stored member rows are counted.
		if (groupId == null) {
			return 0L;
		}
		return AppFacade.getInstance().getGroupMemberStore().countByGroupId(groupId);
	}
}
