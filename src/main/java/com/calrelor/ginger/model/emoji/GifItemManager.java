/*
 * Stores GIF items through a greenDAO DAO and identifies each item by its group id and item id
 * pair rather than by the row key. Protocol items are merged by looking that pair up first.
 * saveProtocolItem updates or inserts one item and fires its own listener event, while saveItems
 * sorts a whole batch into insert and update lists and writes each list in one transaction. Every
 * write notifies BaseStorage listeners with an event that carries an empty key.
 */
package com.calrelor.ginger.model.emoji;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.WhereCondition;

import com.calrelor.ginger.model.dao.GifItemInfo;
import com.calrelor.ginger.model.dao.GifItemInfoDao;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.protocol.emoji.ProtocolGifItemInfo;

import java.util.LinkedList;
import java.util.List;

public class GifItemManager extends BaseStorage {
    private GifItemInfoDao itemDao;

    public GifItemManager(GifItemInfoDao itemDao) {
        super(itemDao);
        this.itemDao = itemDao;
    }

    public void insertItem(GifItemInfo gifItemInfo) {
        this.itemDao.insert(gifItemInfo);
        notifyListeners(new ChangeEvent2(ChangeType2.INSERT, ""));
    }

    /**
     * A null or empty list writes nothing and fires no event. Otherwise all rows go in one
     * transaction, followed by a single ALL event.
     */
    public void insertItems(List<GifItemInfo> gifItemInfos) {
        if (gifItemInfos != null && !gifItemInfos.isEmpty()) {
            this.itemDao.insertInTx(gifItemInfos);
            notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
        }
    }

    public void updateItem(GifItemInfo gifItemInfo) {
        this.itemDao.update(gifItemInfo);
        notifyListeners(new ChangeEvent2(ChangeType2.UPDATE, ""));
    }

    public void updateItems(List<GifItemInfo> gifItemInfos) {
        if (gifItemInfos != null && !gifItemInfos.isEmpty()) {
            this.itemDao.updateInTx(gifItemInfos);
            notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
        }
    }

    /**
     * Both conditions are ANDed. If several rows share the pair, the first in query order is
     * returned, and null means no match.
     */
    public GifItemInfo queryItem(long gifGroupId, int itemId) {
        List<GifItemInfo> gifItemInfoList = this.itemDao.queryBuilder().where(GifItemInfoDao.Properties
                .GifGroupId.eq(Long.valueOf(gifGroupId)), new WhereCondition[]{GifItemInfoDao.Properties.ItemId.eq(Integer
                .valueOf(itemId))}).list();
        if (gifItemInfoList == null || gifItemInfoList.size() == 0) {
            return null;
        }
        return gifItemInfoList.get(0);
    }

    public List<GifItemInfo> queryItemsByGroup(long gifGroupId) {
        return this.itemDao.queryBuilder().where(GifItemInfoDao.Properties.GifGroupId.eq(Long.valueOf
                (gifGroupId)), new WhereCondition[0]).list();
    }

    /**
     * A request that lacks a group id or an item id is dropped without any write or event.
     */
    public void saveProtocolItem(ProtocolGifItemInfo protocolItem) {
        if (protocolItem == null || protocolItem.gifGroupId == null || protocolItem.itemId == null) {
            return;
        }
        // An existing row keeps its key and is overwritten field by field, so the later update
        // targets that same row.
        GifItemInfo item = queryItem(protocolItem.gifGroupId.longValue(), protocolItem.itemId
                .intValue());
        boolean update = true;
        if (item == null) {
            update = false;
            item = new GifItemInfo();
        }
        item.setGifGroupId(protocolItem.gifGroupId);
        item.setIcon(protocolItem.icon);
        item.setItemId(protocolItem.itemId);
        item.setUrl(protocolItem.url);
        item.setName(protocolItem.name);
        // A missing unlock value defaults to 1.
        item.setUnlockType(protocolItem.unlock != null ? protocolItem.unlock.intValue() : 1);
        if (update) {
            updateItem(item);
        } else {
            insertItem(item);
        }
    }

    /**
     * Lookups for all entries run before any write, and inserts are written before updates, each
     * list in its own transaction. A batch with no valid entries writes nothing and notifies no
     * one.
     */
    public void saveItems(List<ProtocolGifItemInfo> gifItemInfos) {
        if (gifItemInfos != null && !gifItemInfos.isEmpty()) {
            List<GifItemInfo> insertList = new LinkedList<>();
            List<GifItemInfo> updateList = new LinkedList<>();
            for (ProtocolGifItemInfo protocolItem : gifItemInfos) {
                if (protocolItem != null && protocolItem.gifGroupId != null && protocolItem
                        .itemId != null) {
                    GifItemInfo item = queryItem(protocolItem.gifGroupId.longValue(), protocolItem
                            .itemId.intValue());
                    boolean update = true;
                    if (item == null) {
                        update = false;
                        item = new GifItemInfo();
                    }
                    item.setGifGroupId(protocolItem.gifGroupId);
                    item.setIcon(protocolItem.icon);
                    item.setItemId(protocolItem.itemId);
                    item.setUrl(protocolItem.url);
                    item.setName(protocolItem.name);
                    item.setUnlockType(protocolItem.unlock == null ? 1 : protocolItem.unlock
                            .intValue());
                    if (update) {
                        updateList.add(item);
                    } else {
                        insertList.add(item);
                    }
                }
            }
            insertItems(insertList);
            updateItems(updateList);
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // Passing true means the table is created only if it does not already exist.
        GifItemInfoDao.createTable(db, true);
    }
}
