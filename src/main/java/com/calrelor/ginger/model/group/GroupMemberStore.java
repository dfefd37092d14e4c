/*
 * Stores group members, treating the pair of group id and user id as a member's identity even
 * though rows carry their own primary key. Writes look up the stored row for that pair and either
 * insert a new row or update the existing one under its primary key, then notify listeners.
 * Per-group events carry the group id, and batch saves send ALL with an empty key. Queries return
 * all members of a group, members of one type excluding one user, a count, and the newest
 * modification time.
 */
package com.calrelor.ginger.model.group;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.GroupMember;
import com.calrelor.ginger.model.dao.GroupMemberDao;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Put group member store methods here.
 */
public class GroupMemberStore extends BaseStorage {

	private GroupMemberDao groupMemberDao;
	
	public GroupMemberStore(GroupMemberDao groupMemberDao) {
		super(groupMemberDao);
		this.groupMemberDao = groupMemberDao;
	}
	
	/**
	 * 插入或更新的群成员信息
	 * @param member
	 */
	public void insertOrUpdate(GroupMember member) {
		if (member == null) {
			LogUtils.error(TAG, "insertOrUpdate member null");
			return;
		}
		// The stored primary key is copied onto the incoming object so that update() overwrites
		// that row rather than missing it.
		GroupMember oldMember = getByGroupUser(member.getGroupId(), member.getUserId());
		if (oldMember == null) {
			groupMemberDao.insert(member);
		}
		else {
			member.setId(oldMember.getId());
			groupMemberDao.update(member);
		}
		notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE
				, ""+member.getGroupId()));
	}
	
	/**
	 * 批量更新群成员
	 * @param memebers
	 */
	public void saveMembers(List<GroupMember> memebers) {
		if (memebers == null || memebers.isEmpty()) {
			LogUtils.error(TAG, "insertOrUpdate members fail, empty!");
			return;
		}
		
		List<GroupMember> insertList = new LinkedList<GroupMember>();
		List<GroupMember> updateList = new LinkedList<GroupMember>();
		// Each member costs one lookup query before the two transactional writes below, and
		// inserts run before updates.
		for (GroupMember groupMember : memebers) {
			GroupMember oldMember = getByGroupUser(groupMember.getGroupId(), groupMember.getUserId());
			if (oldMember == null) {
				insertList.add(groupMember);
			}
			else {
				groupMember.setId(oldMember.getId());
				updateList.add(groupMember);
			}
		}
		groupMemberDao.insertInTx(insertList);
		groupMemberDao.updateInTx(updateList);
		notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
	}

	/**
	 * 群成员类型
	 * @param groupId
	 * @param userId
	 * @param memberType
	 * @return
	 */
	public List<GroupMember> getMembers(long groupId, long userId, int memberType) {
		// Matches the group and member type while leaving out the given user id.
		List<GroupMember> members = groupMemberDao.queryBuilder()
				.where(GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.UserId.notEq(userId), GroupMemberDao.Properties.MemberType.eq(memberType))
				.list();
		return members == null ? new ArrayList<GroupMember>() : members;
	}
	/**
	 * 群成员们
	 * @param groupId
	 * @return
	 */
	public List<GroupMember> getAllMembers(long groupId) {
		List<GroupMember> members = groupMemberDao.queryBuilder()
				.where(GroupMemberDao.Properties.GroupId.eq(groupId))
				.list();
		return members == null ? new ArrayList<GroupMember>() : members;
	}	
	/**
	 * 本地群成员数目
	 * @param groupId
	 * @return
	 */
	public long countByGroupId(long groupId) {
		// Counts rows in the local table only and does not read GroupInfo's memberCount.
		return groupMemberDao.queryBuilder()
				.where(GroupMemberDao.Properties.GroupId.eq(groupId))
				.buildCount()
				.count();
	}
	/**
	 * 删除群成员
	 * @param groupId
	 */
	public void deleteByGroupId(long groupId) {
		// Deletes every member row of the group in bulk, without detaching cached entity instances
		// from the DAO.
		groupMemberDao.queryBuilder()
				.where(GroupMemberDao.Properties.GroupId.eq(groupId))
				.buildDelete()
				.executeDeleteWithoutDetachingEntities();
		notifyListeners(new ChangeEvent2(ChangeType2.DELETE, ""+groupId));
	}

	public GroupMember getByGroupUser(long groupId, long userId) {
		List<GroupMember> members = groupMemberDao.queryBuilder()
				.where(GroupMemberDao.Properties.GroupId.eq(groupId))
				.where(GroupMemberDao.Properties.UserId.eq(userId))
				.list();
		// If several rows match the pair, the first one returned is used.
		if (members != null && members.size() > 0) {
			return members.get(0);
		} else {
			return null;
		}
	}
	
	public void removeMember(long groupId, long userId) {
		groupMemberDao.queryBuilder()
				.where(GroupMemberDao.Properties.GroupId.eq(groupId))
				.where(GroupMemberDao.Properties.UserId.eq(userId))
				.buildDelete()
				.executeDeleteWithoutDetachingEntities();
		notifyListeners(new ChangeEvent2(ChangeType2.DELETE, ""+groupId));
	}
	
	/**
	 * the latest modify time
	 */
	public long getLastModifyTime(long groupId) {
		// Reads only the row with the newest ModifyTime, and returns 0 when the group has no
		// stored members.
		List<GroupMember> members = groupMemberDao.queryBuilder()
				.where(GroupMemberDao.Properties.GroupId.eq(groupId))
				.orderDesc(GroupMemberDao.Properties.ModifyTime)
				.limit(1)
				.list();
		if (members == null || members.size() == 0) {
			return 0;
		}
		else {
			return members.get(0).getModifyTime();
		}
	}
	
	@Override
	protected void createTable(SQLiteDatabase db) {
		GroupMemberDao.createTable(db, true);
	}

}
