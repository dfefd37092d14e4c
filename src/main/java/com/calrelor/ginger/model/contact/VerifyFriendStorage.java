/*
 * Keeps one VerifyFriend row per requesting user id, so a repeated request replaces the earlier
 * one. addRequest, updateRequest and deleteByUserId each write one row and send one event keyed by
 * the id. clearUnread marks all unread rows read in one transaction and sends a single ALL event,
 * and getUnreadCount selects by the same Unread property.
 */
package com.calrelor.ginger.model.contact;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.VerifyFriend;
import com.calrelor.ginger.model.dao.VerifyFriendDao;
import com.calrelor.ginger.model.dao.VerifyFriendDao.Properties;

import java.util.List;

/**
 * Friend requests received, one per requesting user. Event keys are user ids, empty for ALL.
 */
public class VerifyFriendStorage extends BaseStorage<VerifyFriend, Long> {

    private VerifyFriendDao verifyFriendDao;

    public VerifyFriendStorage(VerifyFriendDao verifyFriendDao) {
        super(verifyFriendDao);
        this.verifyFriendDao = verifyFriendDao;
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        VerifyFriendDao.createTable(db, true);
    }

    public List<VerifyFriend> getVerifyFriends() {
        return verifyFriendDao.loadAll();
    }

    public VerifyFriend getByUserId(long userId) {
        return verifyFriendDao.load(userId);
    }

    /**
     * A new request also raises the friend-request notification.
     */
    public void addRequest(VerifyFriend request) {
        verifyFriendDao.insertOrReplace(request);
        notifyListeners(new ChangeEvent2(ChangeType2.INSERT, String.valueOf(request.getUserId())));
        AppFacade.getInstance().getCache().notifyFriendRequest();
    }

    public void updateRequest(VerifyFriend request) {
        verifyFriendDao.insertOrReplace(request);
        notifyListeners(new ChangeEvent2(ChangeType2.UPDATE, String.valueOf(request.getUserId())));
    }

    public void deleteByUserId(long userId) {
        verifyFriendDao.deleteByKey(userId);
        notifyListeners(new ChangeEvent2(ChangeType2.DELETE, String.valueOf(userId)));
    }

    public int getUnreadCount() {
        // Counts in SQL without loading rows; the long count is narrowed to int.
        return (int) verifyFriendDao.queryBuilder().where(Properties.Unread.eq(true)).buildCount().count();
    }

    /**
     * Marks every request read.
     */
    public void clearUnread() {
        List<VerifyFriend> unread = verifyFriendDao.queryBuilder().where(Properties.Unread.eq(true)).list();
        // Nothing unread means no write and no event.
        if (unread.isEmpty()) {
            return;
        }
        for (VerifyFriend request : unread) {
            request.setUnread(false);
        }
        // updateInTx writes all changed rows in one transaction.
        verifyFriendDao.updateInTx(unread);
        // One ALL event with an empty key instead of one per user, so listeners reload the whole
        // list.
        notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
    }
}
