/*
 * Persists card messages through a DAO and, after each write or delete, tells the listeners
 * registered with the base storage what changed. Single saves report the message id as the change
 * key, while bulk inserts (ALL) and group deletes (DELETE) report an empty key.
 */
package com.calrelor.ginger.model.group;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.CardMessage;
import com.calrelor.ginger.model.dao.CardMessageDao;

import java.util.List;

public class CardMessageStore extends BaseStorage {

	private CardMessageDao cardMessageDao;
	
	public CardMessageStore(CardMessageDao cardMessageDao) {
		super(cardMessageDao);
		this.cardMessageDao = cardMessageDao;
	}
	
	public void save(CardMessage info) {
		cardMessageDao.insertOrReplace(info);
		notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, info.getId() + ""));

	}

	public void insertAll(List<CardMessage> infoList) {
		if (infoList == null || infoList.isEmpty()) {
			return;
		}
		// The whole batch is written in one transaction, and rows whose key already exists are
		// replaced.
		cardMessageDao.insertOrReplaceInTx(infoList);
		notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
	}

	public CardMessage getById(long id) {
		return cardMessageDao.load(id);
	}
	
	public List<CardMessage> getGroupMessages(long talker) {
		// A negative talker yields null rather than an empty list, so callers must handle both.
		if (talker < 0) {
			return null;
		}
		return cardMessageDao.queryBuilder()
				.where(CardMessageDao.Properties.Talker.eq(talker), CardMessageDao.Properties.TalkerType.eq(1))
				.orderAsc(CardMessageDao.Properties.ServerId)
				.list();
	}
	
	public void deleteByGroupId(long talker) {
		if (talker < 0) {
			return;
		}
		// Rows are removed with a bulk SQL delete, and entity instances the DAO already cached are
		// not detached, so objects loaded earlier stay in memory.
		cardMessageDao.queryBuilder().where(CardMessageDao.Properties.Talker.eq(talker), CardMessageDao.Properties.TalkerType.eq(1)).buildDelete().executeDeleteWithoutDetachingEntities();
		notifyListeners(new ChangeEvent2(ChangeType2.DELETE, ""));
	}
	
	@Override
	protected void createTable(SQLiteDatabase db) {
		CardMessageDao.createTable(db, true);
	}

}
