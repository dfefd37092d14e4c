/*
 * Resolves user records, first from the persistent user store and otherwise by queuing a
 * GetUserInfo call, with an in-memory map holding the system talker as a fallback. The constructor
 * registers this object on the API queue for the get-user-info id, so the owner must call
 * release() to unregister it and drop held callbacks. getUser serves one id; getContactList reads
 * many ids from the store in batches and reports them in one synchronous callback.
 */
package com.calrelor.ginger.model.contact;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactService implements ApiListener {

    private static final String TAG = "Ginger.GetContactService";
    /**
     * Most ids passed to the user store in one query; the final batch takes the remainder.
     */
    private static final int BATCH_SIZE = 50;
    /**
     * owner should make sure the callback is released after use, e.g. Service
     */
    private Set<UserCallback> userCallbacks = new HashSet<UserCallback>();
    private Set<ListCallback> listCallbacks = new HashSet<ListCallback>();
    /**
     * Fallback users by id, consulted by getUser only on a store miss; only the constructor fills
     * it.
     */
    private Map<Long, User> userCache = new HashMap<Long, User>();

    public interface UserCallback {
        public void onUserLoaded(User user);
    }

    public interface ListCallback {
        public void onContactsLoaded(List<User> user);
    }

    public ContactService() {
        AppFacade
                .getInstance()
                .getApiQueue()
                .addListener(ProtocolConstants.API_ID_GET_USER_INFO,
                        this);
        // Lets the system talker id resolve to a user named from string resources even when the
        // store has no row for it.
        User app = new User();
        app.setUserId(ProtocolConstants.SYS_TALKER_ID);
        app.setNickname(
                MiApplication.getInstance().getString(
                        R.string.app_secretary));
        userCache.put(app.getUserId(), app);
    }

    public void release() {
        AppFacade
                .getInstance()
                .getApiQueue()
                .removeListener(ProtocolConstants.API_ID_GET_USER_INFO,
                        this);
        listCallbacks.clear();
        userCallbacks.clear();
    }

    /**
     * On a store hit the callback gets the user at once and is dropped again. On a miss the
     * callback stays registered, the return value comes from the fallback map (null unless the id
     * is the system talker), and GetUserInfo is queued for this one id so its result is saved to
     * the store.
     */
    public User getUser(long userId, UserCallback userCallback) {
        if (userCallback != null) {
            userCallbacks.add(userCallback);
        }
        User u = AppFacade
                .getInstance()
                .getUserStore()
                .getUser(userId);
        if (u != null) {
            if (userCallback != null) {
                userCallback.onUserLoaded(u);
                userCallbacks.remove(userCallback);
            }
        } else {
            // just in case cache some data in memory
            u = userCache.get(userId);
            List<Long> userIds = new ArrayList<Long>();
            userIds.add(userId);
            AppFacade
                    .getInstance()
                    .getApiQueue()
                    .enqueue(new GetUserInfo(userIds));
        }
        return u;
    }

    public void getContactList(List<String> idList,
            ListCallback listCallback) {
        // A null or empty list returns before the callback is registered, so it never fires.
        if ((idList == null) || (idList.size() == 0)) {
            LogUtils.error(TAG,
                    "getContactList, idList null");
            return;
        }
        if (listCallback != null) {
            listCallbacks.add(listCallback);
        }
        long start = System.currentTimeMillis();
        // sync mode
        List<String> listToGet = new ArrayList<String>();
        List<User> userList = new ArrayList<User>();
        listToGet.addAll(idList);
        int index = 0;
        // Runs while more than one batch remains past index; 120 ids give 0–50 and 50–100, leaving
        // index at 100 for the tail 100–120. Exactly 100 ids run once here, and 50–100 is handled
        // below.
        for (; idList.size() > (index + BATCH_SIZE); index += BATCH_SIZE) {
            // query database in 50*n users block
            LogUtils.debug(
                    "contactdebug",
                    "start:" + index + " end:"
                            + (index + BATCH_SIZE));
            fetchBatch(userList, listToGet, idList,
                    index, (index + BATCH_SIZE));
        }
        if (index < idList.size()) {
            // query last batch
            LogUtils.debug(
                    "contactdebug",
                    "start:" + index + " end:" + idList.size());
            fetchBatch(userList, listToGet, idList, index,
                    idList.size());
        }
        // Runs on the caller's thread before this method returns, and only if some user was found;
        // ids missing from the store are simply absent from the list.
        if (userList.size() > 0 && listCallback != null) {
            listCallback.onContactsLoaded(userList);
        }
        LogUtils.debug("contactdebug", "getContactList listToGet:"
                + listToGet.size());
        if (listToGet.size() > 0) {
            // remaining ids are not fetched here
        }
        LogUtils.debug("contactdebug",
                "time:" + (System.currentTimeMillis() - start));
    }

    /**
     * Adds the stored users for idList[start, end) to userList and removes each found id from
     * listToGet, matching on the decimal string of the user id. A null or empty store result
     * changes neither list.
     */
    private void fetchBatch(List<User> userList,
            List<String> listToGet,
            List<String> idList, int start, int end) {
        List<User> users = AppFacade
                .getInstance()
                .getUserStore()
                .getUsers(idList.subList(start, end));
        if ((users == null) || (users.size() <= 0)) {
            return;
        }
        userList.addAll(users);
        for (User user : users) {
            String id = String.valueOf(user.getUserId());
            if (idList.contains(id)) {
                listToGet.remove(id);
            }
        }
    }

    public void removeUserCallback(UserCallback userCallback) {
        userCallbacks.remove(userCallback);
    }

    public void removeListCallback(ListCallback listCallback) {
        listCallbacks.remove(listCallback);
    }

    @Override
    public void onApiResult(ApiBase api, int errorType,
            int errorCode) {
    }
}
