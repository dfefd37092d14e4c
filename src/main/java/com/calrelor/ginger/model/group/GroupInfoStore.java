/*
 * Wraps the GroupInfo DAO, keyed by group id, and notifies registered listeners after each change.
 * Single-row operations send the group id as the change key, while batch saves and deletes send an
 * ALL change with an empty key. Membership queries filter on the IsMember column.
 */
package com.calrelor.ginger.model.group;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.GroupInfoDao;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoStore extends BaseStorage {

	private GroupInfoDao groupInfoDao;
	
	public GroupInfoStore(GroupInfoDao groupInfoDao) {
		super(groupInfoDao);
		this.groupInfoDao = groupInfoDao;
	}
	
	public GroupInfo getGroupInfo(long groupId) {
		return groupInfoDao.load(groupId);
	}
	/**
	 * 我加入的群
	 * @return
	 */
	public List<GroupInfo> getGroups() {
		List<GroupInfo> groups = groupInfoDao.queryBuilder()
				.where(GroupInfoDao.Properties.IsMember.eq(true))
				.list();
		// Callers always get a list, which is empty when nothing matches.
		return groups == null ? new ArrayList<GroupInfo>() : groups;
	}
	/**
	 * 我加入的群数目
	 * @return
	 */
	public int getMemberGroupCount() {
		return (int) groupInfoDao.queryBuilder()
				.where(GroupInfoDao.Properties.IsMember.eq(true))
				.buildCount()
				.count();
	}
	
	/**
	 * Does nothing, and sends no event, when the group is not stored. A negative memberType, such
	 * as the -1 deleteGroup passes, keeps the stored type while still changing the membership
	 * flag.
	 */
	public void updateMembership(long groupId, boolean isMember, int memberType) {
		GroupInfo groupInfo = groupInfoDao.load(groupId);
		if (groupInfo != null) {
			groupInfo.setIsMember(isMember);
			if (memberType >= 0) {
				groupInfo.setMemberType(memberType);
			}
			groupInfoDao.update(groupInfo);
			notifyListeners(new ChangeEvent2(ChangeType2.UPDATE, groupId + ""));
		}
	}

	public void saveAll(List<GroupInfo> groupInfos) {
		// Rows whose key already exists are replaced in one transaction, and listeners are
		// notified even when the list is empty.
		groupInfoDao.insertOrReplaceInTx(groupInfos);
		notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
	}

	public void save(GroupInfo groupInfo) {
		groupInfoDao.insertOrReplace(groupInfo);
		notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, groupInfo.getGroupId() + ""));

	}

	/**
	 * Null or empty input returns before any delete or notification.
	 */
	public void deleteAll(List<GroupInfo> groupInfos) {
		if (groupInfos == null || groupInfos.isEmpty()) {
			return;
		}
		groupInfoDao.deleteInTx(groupInfos);
		notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
	}

	public void deleteByIds(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		// Deletes by primary key in one transaction; an id with no row removes nothing.
		groupInfoDao.deleteByKeyInTx(ids);
		notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
	}

	public void delete(GroupInfo groupInfo) {
		groupInfoDao.delete(groupInfo);
		notifyListeners(new ChangeEvent2(ChangeType2.DELETE, groupInfo.getGroupId()
				+ ""));
	}

	public void deleteById(long groupId) {
		groupInfoDao.deleteByKey(groupId);
		notifyListeners(new ChangeEvent2(ChangeType2.DELETE, groupId + ""));
	}

	@Override
	protected void createTable(SQLiteDatabase db) {
		GroupInfoDao.createTable(db, true);
	}

}
