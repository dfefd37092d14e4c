/*
 * Stores extra per-group data keyed by group id, replacing any existing row on write and notifying
 * listeners with the group id as the change key.
 */
package com.calrelor.ginger.model.group;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.GroupExtraInfo;
import com.calrelor.ginger.model.dao.GroupExtraInfoDao;

public class GroupExtraStore extends BaseStorage {

	private GroupExtraInfoDao groupExtraInfoDao;
	
	public GroupExtraStore(GroupExtraInfoDao groupExtraInfoDao) {
		super(groupExtraInfoDao);
		this.groupExtraInfoDao = groupExtraInfoDao;
	}
	
	public void insertOrUpdate(GroupExtraInfo info) {
		groupExtraInfoDao.insertOrReplace(info);
		notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, info.getGroupId() + ""));

	}
	
	public GroupExtraInfo getGroupExtraInfo(long groupId) {
		// Returns null when no row exists for the group, a case onGroupViewed checks for.
		return groupExtraInfoDao.load(groupId);
	}
	
	@Override
	protected void createTable(SQLiteDatabase db) {
		GroupExtraInfoDao.createTable(db, true);
	}

}
