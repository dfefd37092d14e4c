/*
 * Stores User rows keyed by user id and answers lookups by id, by a list of id strings, and for
 * the sorted contact list. saveUser is the single write path: it keeps the stored friend type when
 * the incoming user has none, derives the section letter from the nickname, replaces the row and
 * sends a change event with the id. getContacts relies on every section being "A" to "Z" or "#".
 */
package com.calrelor.ginger.model.contact;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.dao.UserDao;
import com.calrelor.ginger.model.dao.UserDao.Properties;
import com.calrelor.ginger.text.TextConverter;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Users known to this account; type "friend" marks contacts. Every save recomputes the contact
 * list section from the nickname. Event keys are user ids.
 */
public class UserStorage extends BaseStorage<User, Long> {

    private UserDao userDao;

    public UserStorage(UserDao userDao) {
        super(userDao);
        this.userDao = userDao;
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        UserDao.createTable(db, true);
    }

    public User getUser(long userId) {
        return userDao.load(userId);
    }

    /**
     * Ids are decimal strings; ones that do not parse are skipped.
     */
    public List<User> getUsers(List<String> userIds) {
        List<Long> ids = new ArrayList<Long>();
        // Ids are parsed first, so one bad string skips only itself.
        for (String id : userIds) {
            try {
                ids.add(Long.parseLong(id));
            } catch (NumberFormatException e) {
                LogUtils.warn(TAG, "getUsers, bad id %s", id);
            }
        }
        // Returns early instead of querying with an empty id list.
        if (ids.isEmpty()) {
            return new ArrayList<User>();
        }
        return userDao.queryBuilder().where(Properties.UserId.in(ids)).list();
    }

    /**
     * Friends grouped by section A to Z, then "#"; by nickname within a section.
     */
    public List<User> getContacts() {
        // Two queries, because sorting by the section text alone would put "#" before "A"; the "#"
        // friends are appended after the lettered ones.
        List<User> contacts = userDao.queryBuilder()
                .where(Properties.Type.eq("friend"), Properties.Section.notEq("#"))
                .orderAsc(Properties.Section, Properties.Nickname).list();
        contacts.addAll(userDao.queryBuilder()
                .where(Properties.Type.eq("friend"), Properties.Section.eq("#"))
                .orderAsc(Properties.Nickname).list());
        return contacts;
    }

    /**
     * A null user is ignored. A user without a type keeps the stored one, so a refreshed profile
     * does not drop a friend from the contacts.
     */
    public void saveUser(User user) {
        if (user == null) {
            LogUtils.warn(TAG, "saveUser, user null");
            return;
        }
        if (user.getType() == null) {
            // The row is about to be replaced whole, so the stored type must be copied in first.
            User stored = userDao.load(user.getUserId());
            if (stored != null) {
                user.setType(stored.getType());
            }
        }
        user.setSection(sectionOf(user.getNickname()));
        userDao.insertOrReplace(user);
        notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, String.valueOf(user.getUserId())));
    }

    /**
     * The upper-case first letter of the nickname, Chinese characters through their pinyin; "#"
     * for an empty nickname or anything outside A to Z.
     */
    private static String sectionOf(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return "#";
        }
        // Takes the first code point, so a surrogate pair is not split.
        String first = nickname.substring(0, nickname.offsetByCodePoints(0, 1));
        if (Character.UnicodeScript.of(first.codePointAt(0)) == Character.UnicodeScript.HAN) {
            first = TextConverter.translate(first);
        }
        // For example "bob" gives "B", "3d" gives "#", and an accented first letter falls outside
        // A to Z and gives "#".
        char letter = first.isEmpty() ? '#' : Character.toUpperCase(first.charAt(0));
        return letter >= 'A' && letter <= 'Z' ? String.valueOf(letter) : "#";
    }
}
