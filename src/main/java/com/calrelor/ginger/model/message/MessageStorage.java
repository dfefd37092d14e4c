/*
 * Persists chat messages in a greenDAO table and tells registered listeners about writes through
 * ChangeEvent objects keyed by talker, talker type and message id. Single and batch saves first
 * look for an existing row by local id, then by server id within the same talker. Found rows keep
 * their id, image path and time, so an update never moves a message in the timeline. New rows can
 * have their time pushed forward so each talker's messages keep strictly increasing times. Reads
 * filter by talker and talkerType, ignore talker ids of 0 or less, and order by time; list queries
 * return messages oldest first.
 */
package com.calrelor.ginger.model.message;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.MessageDao;
import com.calrelor.ginger.model.dao.MessageDao.Properties;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageStorage extends BaseStorage {
    private static final String TAG = "Ginger.MessageStorage";

    private static final long TIME_GAP = 2; // message creation time diff is at least 2ms
    private static final long MIN_TIME_STEP = 1;

    /**
     * Its key string joins talker, talkerType and messageId with underscores; for example, talker
     * 5, type 1 and id 42 give "5_1_42". Batch and delete events pass 0 as the message id.
     */
    public static final class ChangeEvent extends ChangeEvent2 {
        long talker;
        int talkerType;
        long messageId;

        @Deprecated
        public boolean canUndo(long timeout) {
            return false;
        }

        @Deprecated
        public long getDelay() {
            return -1;
        }

        public ChangeEvent(ChangeType2 t, long talker, int talkerType, long messageId) {
            super(t, String.format("%d_%d_%d", talker, talkerType, messageId));
            this.talker = talker;
            this.talkerType = talkerType;
            this.messageId = messageId;
        }

        public long getTalker() {
            return this.talker;
        }

        public int getTalkerType() {
            return this.talkerType;
        }

        public long getMessageId() {
            return this.messageId;
        }
    }

    /**
     * Result of splitInsertsAndUpdates: messages matched to an existing row go to updates, and all
     * others go to inserts.
     */
    private static final class SaveBatch {
        public List<Message> updates = new LinkedList<Message>();
        public List<Message> inserts = new LinkedList<Message>();
    }

    private MessageDao messageDao;

    /**
     * Per "talker_talkerType", the server id ApiGetNewMessage records after its final page. Kept
     * in memory only; nothing in this version reads it back.
     */
    private Map<String, Long> latestServerIds = new HashMap<String, Long>();

    /**
     * The true flag passed to the generated createTable makes it create the table only if it does
     * not already exist.
     */
    @Override
    protected void createTable(SQLiteDatabase db) {
        MessageDao.createTable(db, true);
    }

    /**
     * The DAO goes to BaseStorage and is also kept here with its concrete type for the query
     * builders below.
     */
    public MessageStorage(MessageDao messageDao) {
        super(messageDao);
        this.messageDao = messageDao;
    }

    /**
     * A new message must be later than the talker's newest stored one. For example, last 1000 and
     * new 990 gives 1002. There is no adjustment when getLatestMessage returns null, including
     * talker <= 0.
     */
    private void ensureIncreasingTime(Message msg) {
        Message lastMessage = getLatestMessage(msg.getTalker(), msg.getTalkerType());
        if (lastMessage != null && msg.getTime() <= lastMessage.getTime()) {
            LogUtils.warn(TAG,
                    "insertOrUpdate one message, talker:%s, time of last message is %d, time of new message is %d",
                    msg.getTalker(), lastMessage.getTime(), msg.getTime());
            msg.setTime(lastMessage.getTime() + TIME_GAP);
        }
    }

    /**
     * Chains adjustments through the list, because each message's predecessor is the previous
     * message for the same talker in the list, not only the stored one. With a stored latest of
     * 1000 and list times 990, 995 and 1010, the result is 1002, 1004 and 1010. The cache is keyed
     * by talker id alone, so the database lookup uses the talkerType of that talker's first
     * message in the list.
     */
    private void ensureIncreasingTimes(List<Message> messages) {
        Map<Long, Message> lastMessageOfEachTalker = new HashMap<Long, Message>();
        for (Message msg : messages) {
            Message lastMessage = lastMessageOfEachTalker.get(msg.getTalker());
            if (lastMessage == null) {
                lastMessage = getLatestMessage(msg.getTalker(), msg.getTalkerType());
            }

            if (lastMessage != null && msg.getTime() <= lastMessage.getTime()) {
                LogUtils.warn(TAG,
                        "insertOrUpdate message list, talker %s, time of last message is %d, time of new message is %d",
                        msg.getTalker(), lastMessage.getTime(), msg.getTime());
                msg.setTime(lastMessage.getTime() + TIME_GAP);
            }
            // Caches the possibly adjusted message itself, so the next message for this talker is
            // compared against its new time.
            lastMessageOfEachTalker.put(msg.getTalker(), msg);
        }
    }

	/**
	 * 保存单条消息
	 *
	 * @param msg
	 * @return rowid
	 */
    public long insertOrUpdate(Message msg) {
        long ret = -1;

        if (msg == null) {
            LogUtils.warn(TAG, "insertOrUpdate one message FAIL(NULL)");
        } else {
            // Looks up by local id first, then by server id. getMessageById and getByServerId
            // return null for null or negative ids, so new messages reach the insert branch.
            Message oldMessage = getMessageById(msg.getId());
            if (oldMessage == null && msg.getServerId() != null && msg.getServerId() >= 0) {
                oldMessage = getByServerId(msg.getTalker(), msg.getTalkerType(),
                        msg.getServerId());
            }
            // Copying id, image path and time from the stored row makes insertOrReplace overwrite
            // that row in place and keeps its original position in time.
            if (oldMessage != null) {
                msg.setId(oldMessage.getId());
                msg.setImgPath(oldMessage.getImgPath());
                msg.setTime(oldMessage.getTime());
            } else { // insert new one
                ensureIncreasingTime(msg);
            }

            // The same call serves both branches: it inserts when the id is null or unknown, and
            // replaces otherwise.
            ret = messageDao.insertOrReplace(msg);
            LogUtils.debug(TAG, "insertOrUpdate ret %d", ret);

            notifyListeners(new ChangeEvent(ChangeType2.INSERTORREPLACE,
                    msg.getTalker(), msg.getTalkerType(), msg.getId()));
        }

        return ret;
    }

    private ArrayList<Message> wrapInList(Message msg) {
        ArrayList<Message> list = new ArrayList<Message>();
        list.add(msg);
        return list;
    }

    /**
     * Runs the same local-id-then-server-id lookup as insertOrUpdate for each message, costing up
     * to two queries per message. The lookups only see the database, so two new messages in the
     * list with the same server id both land in inserts.
     */
    private SaveBatch splitInsertsAndUpdates(List<Message> msgList) {
        SaveBatch saveBatch = new SaveBatch();
        for (Message msg : msgList) {
            Message oldMessage = getMessageById(msg.getId());
            if (oldMessage == null && msg.getServerId() != null && msg.getServerId() >= 0) {
                oldMessage = getByServerId(msg.getTalker(), msg.getTalkerType(),
                        msg.getServerId());
            }
            if (oldMessage != null) {
                LogUtils.debug(TAG, "update msg, serverId %s", msg.getServerId());
                msg.setId(oldMessage.getId());
                msg.setImgPath(oldMessage.getImgPath());
                msg.setTime(oldMessage.getTime());
                saveBatch.updates.add(msg);
            } else {
                saveBatch.inserts.add(msg);
            }
        }
        return saveBatch;
    }

    /**
     * An empty or null list returns a new empty list and sends no event. Otherwise the returned
     * list is the inserts list itself, and one event carries the caller's talker and talkerType
     * with message id 0, whatever talkers the messages have. When timeChecking is true, only
     * inserted messages get time adjustment; updated ones keep their stored time.
     */
    public List<Message> saveMessages(List<Message> msgList, boolean timeChecking, long talker, int talkerType) {
        List<Message> ret = null;
        if (msgList == null || msgList.isEmpty()) {
            LogUtils.warn(TAG, "insertOrUpdate msglist FAIL(NULL or Empty)");
            ret = new LinkedList<Message>();
        } else {
            SaveBatch saveBatch = splitInsertsAndUpdates(msgList);
            if (timeChecking) {
                ensureIncreasingTimes(saveBatch.inserts);
            }
            // Inserts and updates run as two separate transactions, inserts first.
            messageDao.insertInTx(saveBatch.inserts);
            messageDao.updateInTx(saveBatch.updates);
            ret = saveBatch.inserts;

            notifyListeners(new ChangeEvent(ChangeType2.INSERTORREPLACE, talker, talkerType, 0));
        }
        return ret;
    }

    /**
     * Deletes by primary key and, unlike the talker-based deletes, sends no change event.
     */
    public void deleteMessage(long id) {
        messageDao.deleteByKey(id);
    }

    /**
     * A talker of 0 or less does nothing and sends no event. Otherwise every row for that talker
     * and type is removed with one SQL delete, followed by one DELETE event.
     */
    public void deleteByTalker(long talker, int talkerType) {
        if (talker > 0) {
            messageDao.queryBuilder()
                    .where(Properties.Talker.eq(talker), Properties.TalkerType.eq(talkerType)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            notifyListeners(new ChangeEvent(ChangeType2.DELETE, talker, talkerType, 0));
        }
    }

    /**
     * Same talker guard and event as deleteByTalker, narrowed to rows with the given server id.
     */
    public void deleteByTalkerAndServerId(long talker, int talkerType, long serverId) {
        if (talker > 0) {
            messageDao.queryBuilder()
                    .where(Properties.Talker.eq(talker),
                            Properties.TalkerType.eq(talkerType),
                            Properties.ServerId.eq(serverId)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            notifyListeners(new ChangeEvent(ChangeType2.DELETE, talker, talkerType, 0));
        }
    }

    /**
     * A null or negative id returns null without touching the database, which is what sends
     * unsaved messages down the insert path.
     */
    public Message getMessageById(Long msgId) {
        Message ret = null;
        if (msgId != null && msgId >= 0) {
            List<Message> retList = messageDao.queryBuilder().where(Properties.Id.eq(msgId)).list();
            if (retList != null && !retList.isEmpty()) {
                ret = retList.get(0);
            }
        }
        return ret;
    }

    /**
     * Server ids are matched only within the given talker and type. A null or negative id returns
     * null, and if several rows match, the first one returned is used.
     */
    public Message getByServerId(long talker, int talkerType, Long msgId) {
        Message ret = null;
        if (msgId != null && msgId >= 0) {
            List<Message> retList = messageDao.queryBuilder()
                    .where(Properties.Talker.eq(talker),
                            Properties.TalkerType.eq(talkerType),
                            Properties.ServerId.eq(msgId)).list();
            if (retList != null && !retList.isEmpty()) {
                ret = retList.get(0);
            }
        }
        return ret;
    }

    /**
     * Returns the row with the greatest time for the talker, regardless of send type or server id.
     * The ensureIncreasingTime checks rely on it.
     */
    public Message getLatestMessage(long talker, int talkerType) {
        Message lastMsg = null;
        if (talker <= 0) {
            LogUtils.warn(TAG, "get last message FAIL(talker NULL)");
        } else {
            List<Message> retList = messageDao.queryBuilder()
                    .where(Properties.Talker.eq(talker),
                            Properties.TalkerType.eq(talkerType))
                    .orderDesc(Properties.Time).limit(1).list();
            if (retList != null && !retList.isEmpty()) {
                lastMsg = retList.get(0);
            }
        }
        return lastMsg;
    }

    /**
     * Same as getLatestMessage but limited to sendType 1, the value insertSysTextMessage stores
     * and isSentMessage treats as not sent. MessageLogic.enqueueMessageEvent reads its server id.
     */
    public Message getLastReceived(long talker, int talkerType) {
        Message lastMsg = null;
        if (talker <= 0) {
            LogUtils.warn(TAG, "get last recv msg FAIL(talker NULL)");
        } else {
            List<Message> retList = messageDao.queryBuilder()
                    .where(Properties.Talker.eq(talker),
                            Properties.TalkerType.eq(talkerType),
                            Properties.SendType.eq(1))
                    .orderDesc(Properties.Time).limit(1).list();
            if (retList != null && !retList.isEmpty()) {
                lastMsg = retList.get(0);
            }
        }
        return lastMsg;
    }

    /**
     * Keys look like "7_0" for talker 7 and type 0. A later call for the same pair overwrites the
     * earlier id.
     */
    public void setLatestServerId(long talker, int talkerType, long serverId) {
        latestServerIds.put(talker + "_" + talkerType, serverId);
    }

    /**
     * Requires a server id above 0, whereas getOldestMessage accepts 0. A row with server id 0 can
     * therefore be the oldest message but never the last server message.
     */
    public Message getLastServerMessage(long talker, int talkerType) {
        Message lastMsg = null;
        if (talker <= 0) {
            LogUtils.warn(TAG, "get last server msg FAIL(talker NULL)");
        } else {
            List<Message> retList = messageDao.queryBuilder()
                    .where(Properties.Talker.eq(talker),
                            Properties.TalkerType.eq(talkerType),
                            Properties.ServerId.gt(0))
                    .orderDesc(Properties.Time).limit(1).list();
            if (retList != null && !retList.isEmpty()) {
                lastMsg = retList.get(0);
            }
        }
        return lastMsg;
    }

    public Message getOldestMessage(long talker, int talkerType) {
        Message firstMessage = null;
        if (talker <= 0) {
            LogUtils.warn(TAG, "get first valid msg FAIL(talker NULL)");
        } else {
            List<Message> retList = messageDao.queryBuilder()
                    .where(Properties.Talker.eq(talker),
                            Properties.TalkerType.eq(talkerType),
                            Properties.ServerId.ge(0))
                    .orderAsc(Properties.Time).limit(1).list();
            if (retList != null && !retList.isEmpty()) {
                firstMessage = retList.get(0);
            }
        }
        return firstMessage;
    }

    /**
     * Walks back count messages strictly before fromTime and returns the time of the oldest of
     * them, or fromTime when none exist or the talker is invalid. For example, with times 100,
     * 200, 300 and 400, fromTime 400 and count 2, the query yields 300 and 200, so 200 is
     * returned. A count larger than the number available returns the earliest time.
     */
    public long getPageTimeBefore(long talker, int talkerType, long fromTime, int count) {
        long visibleTime = fromTime;
        if (talker <= 0) {
            LogUtils.warn(TAG, "get possible first visible msg FAIL(talker NULL)");
        } else {
            List<Message> retList = messageDao.queryBuilder()
                    .where(Properties.Talker.eq(talker),
                            Properties.TalkerType.eq(talkerType),
                            Properties.Time.lt(fromTime))
                    .orderDesc(Properties.Time).limit(count).list();
            if (retList != null && !retList.isEmpty()) {
                visibleTime = retList.get(retList.size() - 1).getTime();
            }
        }
        return visibleTime;
    }

    /**
     * Long.MAX_VALUE as the start time becomes le(MAX_VALUE - 1) in queryMessages, which covers
     * every stored time without overflow.
     */
    public List<Message> getLatestMessages(long talker, int talkerType, int limit) {
        return queryMessages(talker, talkerType, false, Long.MAX_VALUE, limit);
    }

    /**
     * Exclusive of time: a time of 1000 returns messages at 999 or earlier, newest limit of them,
     * in ascending order.
     */
    public List<Message> getMessagesBefore(long talker, int talkerType, long time, int limit) {
        return queryMessages(talker, talkerType, false, time, limit);
    }

    /**
     * Inclusive of time and unlimited, still returned oldest first.
     */
    public List<Message> getMessagesSince(long talker, int talkerType, long time) {
        return queryMessages(talker, talkerType, true, time, -1);
    }

    /**
     * The LazyList loads rows from an open cursor on demand, so the caller owns it and must close
     * it. The list is ordered oldest image first.
     */
    public LazyList<Message> queryImgMessages(long talker, int talkerType) {
        return messageDao
                .queryBuilder()
                .where(Properties.Talker.eq(talker),
                        Properties.TalkerType
                                .eq(talkerType),
                        Properties.Type.eq("img"))
                .orderAsc(Properties.Time).listLazy();
    }

    /**
     * Counts image messages strictly earlier than time, which is the zero-based index of the image
     * at that time in queryImgMessages. With images at 100, 200 and 300, a time of 300 gives 2.
     */
    public long getImgPosition(long talker, int talkerType, long time) {
        return messageDao
                .queryBuilder()
                .where(Properties.Talker.eq(talker),
                        Properties.TalkerType
                                .eq(talkerType),
                        Properties.Type.eq("img"),
                        Properties.Time.lt(time))
                .orderAsc(Properties.Time).buildCount().count();
    }

    /**
     * Sorting descending before the limit picks the newest matching rows, and the reverse then
     * returns them oldest first. With times 1 to 10, forward false, startTime 8 and limit 3, the
     * query yields 7, 6 and 5, and the method returns 5, 6 and 7. A talker of 0 or less returns an
     * empty list. Rows with equal times are ordered by server id.
     */
    private List<Message> queryMessages(long talker, int talkerType,
            boolean forward, long startTime, int limit) {
        List<Message> ret = new ArrayList<Message>();
        if (talker > 0) {
            LogUtils.debug(TAG,
                    "getMessages, talker %s, talkerType %d, forward %B, fromTime %d, limit %d",
                    talker, talkerType, forward, startTime, limit);
            QueryBuilder<Message> queryBuilder = messageDao.queryBuilder();
            if (forward) {
                queryBuilder.where(Properties.Talker.eq(talker),
                        Properties.TalkerType.eq(talkerType),
                        Properties.Time.ge(startTime));
            } else {
                queryBuilder.where(Properties.Talker.eq(talker),
                        Properties.TalkerType.eq(talkerType),
                        Properties.Time.le(startTime - 1));
            }
            queryBuilder.orderDesc(Properties.Time, Properties.ServerId);
            // limit <= 0, as passed by getMessagesSince, skips the limit call.
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            ret = queryBuilder.list();
            Collections.reverse(ret);
        }
        return ret;
    }

    /**
     * msg.getId() is unboxed here. The event is a ChangeEvent, so its key has the
     * "talker_talkerType_id" form.
     */
    public void markFailed(Message msg) {
        // A null message or a negative id makes this a no-op. Otherwise the whole entity,
        // including any in-memory changes the caller made, is written back.
        if (msg != null && msg.getId() >= 0) {
            msg.setStatus(Constants.Codes.STATE_FAILED);
            messageDao.insertOrReplace(msg);

            notifyListeners(new ChangeEvent(ChangeType2.UPDATE,
                    msg.getTalker(), msg.getTalkerType(), msg.getId()));
        }
    }

    /**
     * An unknown or negative id makes getMessageById return null, so nothing is marked and no
     * event is sent.
     */
    public void markAsFailedById(long id) {
        markFailed(getMessageById(id));
    }

    /**
     * Flips every STATE_SENDING row to STATE_FAILED in one batch. Unlike markFailed, it sends no
     * change event.
     */
    public void markPendingAsFailed() {
        List<Message> pendingMsgs = messageDao.queryBuilder()
                .where(Properties.Status.eq(Constants.Codes.STATE_SENDING)).list();
        if (pendingMsgs != null && !pendingMsgs.isEmpty()) {
            for (Message msg : pendingMsgs) {
                LogUtils.info(TAG, "mark msgid %s, type %s, time %s, FAIL", msg.getId(),
                        msg.getType(), msg.getTime());
                msg.setStatus(Constants.Codes.STATE_FAILED);
            }
            // All rows are written back in one transaction, so either all of them become failed or
            // none do.
            messageDao.updateInTx(pendingMsgs);
        }
    }
}
