/*
 * Stores GIF group rows through a greenDAO DAO and notifies BaseStorage listeners after each save.
 * saveProtocolGroupInfo copies the id, icon and name from a protocol object into a new row and
 * saves it through saveGroupInfo, so a group with an existing id is replaced whole.
 */
package com.calrelor.ginger.model.emoji;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.dao.GifGroupInfo;
import com.calrelor.ginger.model.dao.GifGroupInfoDao;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.protocol.emoji.ProtocolGifGroupInfo;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

public class GifGroupManager extends BaseStorage {
    private GifGroupInfoDao groupDao;

    public GifGroupManager(GifGroupInfoDao groupDao) {
        super(groupDao);
        this.groupDao = groupDao;
    }

    public void saveGroupInfo(GifGroupInfo info) {
        this.groupDao.insertOrReplace(info);
        // The event carries the group id as a string, for example "7".
        notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, info.getId() + ""));
    }

    public List<GifGroupInfo> loadAllGroups() {
        return this.groupDao.queryBuilder().list();
    }

    public void saveProtocolGroupInfo(ProtocolGifGroupInfo protocolGifGroupInfo) {
        // Without a gid, no row is written and no event fires.
        if (protocolGifGroupInfo.gid == null) {
            LogUtils.error(TAG, "savaProtocolGifGroupInfo group id null");
            return;
        }
        GifGroupInfo info = new GifGroupInfo();
        info.setId((long) protocolGifGroupInfo.gid.intValue());
        info.setIcon(protocolGifGroupInfo.icon);
        info.setName(protocolGifGroupInfo.name);
        saveGroupInfo(info);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // Passing true asks for IF NOT EXISTS, so an existing table is kept.
        GifGroupInfoDao.createTable(db, true);
    }
}
