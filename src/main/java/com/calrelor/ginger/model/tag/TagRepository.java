/*
 * Stores Tag rows through a greenDAO TagDao and notifies BaseStorage listeners after each write.
 * Reads filter by kind and sort by weight, highest first. Popular tags are those with weight above
 * zero, and other tags are those with null or non-positive weight, so the two queries split a kind
 * without overlap. Lookups by many ids are split into IN queries of at most BATCH_SIZE ids each.
 */
package com.calrelor.ginger.model.tag;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.model.dao.TagDao;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

public class TagRepository extends BaseStorage {
    /**
     * Caps the number of ids bound into a single IN query at 100.
     */
    private final static int BATCH_SIZE = 100;

    private TagDao tagDao;

    public TagRepository(TagDao tagDao) {
        super(tagDao);

        this.tagDao = tagDao;
    }

    public Tag getTag(long tagId) {
        return this.tagDao.load(tagId);
    }

    public List<Tag> findByKind(String kind) {
        List<Tag> list = tagDao.queryBuilder()
                .where(TagDao.Properties.Kind.eq(kind))
                .orderDesc(TagDao.Properties.Weight).list();
        // Falls back to an empty list so callers never receive null.
        if (list == null) {
            return new ArrayList<Tag>();
        } else {
            return list;
        }
    }

    public List<Tag> getPopularTags(String kind) {
        List<Tag> list = tagDao.queryBuilder()
                .where(TagDao.Properties.Kind.eq(kind), TagDao.Properties.Weight.gt(0))
                .orderDesc(TagDao.Properties.Weight).list();
        if (list == null) {
            return new ArrayList<Tag>();
        } else {
            return list;
        }
    }

    public List<Tag> getOtherTags(String kind) {
        QueryBuilder<Tag> tagQb = tagDao.queryBuilder();
        tagQb.where(TagDao.Properties.Kind.eq(kind),
                tagQb.or(TagDao.Properties.Weight.isNull(), TagDao.Properties.Weight.le(0)));
        List<Tag> list = tagQb.orderDesc(TagDao.Properties.Weight).list();
        if (list == null) {
            return new ArrayList<Tag>();
        } else {
            return list;
        }
    }

    public void saveTag(Tag tag) {
        this.tagDao.insertOrReplace(tag);

        // Single-row events carry the tag id, turned into a string, as their key.
        this.notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, tag.getTagId() + ""));
    }

    /**
     * A null list is ignored. Any other list, even an empty one, is written in one transaction and
     * sends one ALL event.
     */
    public void saveTags(List<Tag> tagList) {
        if (tagList != null) {
            this.tagDao.insertOrReplaceInTx(tagList);

            this.notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
        }
    }

    /**
     * tagIdList must not be null. For 250 ids the loop loads 0–100 and 100–200, then 200–250 after
     * it. For exactly 200 ids the loop loads 0–100 and the tail loads 100–200, because the loop
     * runs only while more than a full batch remains. Ids missing from the table add nothing, so
     * the result can be shorter than the input.
     */
    public List<Tag> getTagsByIds(List<Long> tagIdList) {
        List<Tag> rtnList = new ArrayList<Tag>();
        int startIndex = 0;
        while (tagIdList.size() > startIndex + BATCH_SIZE) {
            loadTagsRange(rtnList, tagIdList, startIndex, startIndex + BATCH_SIZE);
            startIndex += BATCH_SIZE;
        }

        if (startIndex < tagIdList.size()) {
            loadTagsRange(rtnList, tagIdList, startIndex, tagIdList.size());
        }

        return rtnList;
    }

    public void deleteTag(Tag tag) {
        this.tagDao.delete(tag);

        this.notifyListeners(new ChangeEvent2(ChangeType2.DELETE, tag.getTagId() + ""));
    }

    /**
     * Unlike saveTags, an empty list is skipped too, so no event is sent.
     */
    public void deleteTags(List<Tag> tagList) {
        if (tagList != null && !tagList.isEmpty()) {
            this.tagDao.deleteInTx(tagList);

            this.notifyListeners(new ChangeEvent2(ChangeType2.ALL, ""));
        }
    }

    @Override
    protected void createTable(SQLiteDatabase sqLiteDatabase) {
        TagDao.createTable(sqLiteDatabase, true);
    }

    /**
     * toIndex is exclusive, and subList is a view of tagIdList rather than a copy.
     */
    private void loadTagsRange(List<Tag> rtnList, List<Long> tagIdList, int fromIndex, int toIndex) {
        List<Tag> list = this.tagDao.queryBuilder().where(
                TagDao.Properties.TagId.in(tagIdList.subList(fromIndex, toIndex))).build().list();

        if (list != null) {
            rtnList.addAll(list);
        }
    }
}
