/*
 * Stores red-point marks as rows whose key joins the business and location names. markBusiness and
 * clear write or remove every location of a business, while hasRedPoint and unmarkLocation work on
 * one location, so a business can be partly cleared. Each change sends one event, and listeners
 * re-read the locations they show.
 */
package com.calrelor.ginger.model.config;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Config;
import com.calrelor.ginger.model.dao.ConfigDao;
import com.calrelor.ginger.util.LogUtils;

/**
 * Red points: a business (new version, new puzzle) marks all its locations at once, and each
 * location is cleared on its own when the user visits it. Marks are kept in the CONFIG table of
 * the user's database under "redpoint:BUSINESS:LOCATION", apart from ConfigStore's
 * keys. Listeners get the business name as the event key.
 */
public class RedPointStore extends BaseStorage<Config, String> {
    private static final String TAG = "Ginger.RedPointStore";

    private static final String KEY_PREFIX = "redpoint:";
    /**
     * Only this exact value counts as marked in hasRedPoint.
     */
    private static final String MARKED = "1";

    public enum RedPointLocation {
        RP_Location_TAB_SELF,
        RP_Location_SELF_PAGE_SETTINGS,
        RP_Location_SETTING_ABOUT,
        RP_Location_Puzzle,
        RP_Location_Plus
    }

    public enum RedPointBusiness {
        /** a newer app version: the self tab, the settings entry and the version item */
        RP_Business_New_Version(RedPointLocation.RP_Location_TAB_SELF,
                RedPointLocation.RP_Location_SELF_PAGE_SETTINGS,
                RedPointLocation.RP_Location_SETTING_ABOUT),
        /** an unpicked puzzle: the chat plus button and the puzzle bubble button */
        RP_Business_Puzzle(RedPointLocation.RP_Location_Plus,
                RedPointLocation.RP_Location_Puzzle);

        /**
         * Fixed per business at declaration; both markBusiness and clear loop over this array.
         */
        private final RedPointLocation[] locations;

        RedPointBusiness(RedPointLocation... locations) {
            this.locations = locations;
        }
    }

    private ConfigDao configDao;

    public RedPointStore(ConfigDao configDao) {
        super(configDao);

        this.configDao = configDao;
    }

    /**
     * Marks every location of the business.
     */
    public void markBusiness(RedPointBusiness business) {
        LogUtils.debug(TAG, "markBusiness %s", business);
        for (RedPointLocation location : business.locations) {
            configDao.insertOrReplace(new Config(toKey(business, location), MARKED));
        }
        // One event after all rows are written, not one per location.
        notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, business.name()));
    }

    /**
     * Clears every location of the business.
     */
    public void clear(RedPointBusiness business) {
        LogUtils.debug(TAG, "clear %s", business);
        for (RedPointLocation location : business.locations) {
            configDao.deleteByKey(toKey(business, location));
        }
        notifyListeners(new ChangeEvent2(ChangeType2.DELETE, business.name()));
    }

    public boolean hasRedPoint(RedPointBusiness business, RedPointLocation location) {
        Config config = configDao.load(toKey(business, location));
        return config != null && MARKED.equals(config.getValue());
    }

    /**
     * Clears one location; listeners hear of it only if it was marked.
     */
    public void unmarkLocation(RedPointBusiness business, RedPointLocation location) {
        // Checking first avoids an event when nothing was marked; visiting the about item clears
        // RP_Location_SETTING_ABOUT while the self tab and settings entry stay marked.
        if (hasRedPoint(business, location)) {
            configDao.deleteByKey(toKey(business, location));
            notifyListeners(new ChangeEvent2(ChangeType2.DELETE, business.name()));
        }
    }

    private static String toKey(RedPointBusiness business, RedPointLocation location) {
        // For example "redpoint:RP_Business_Puzzle:RP_Location_Plus".
        return KEY_PREFIX + business.name() + ":" + location.name();
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // Creating only if missing lets this store and ConfigStore both set up the shared table.
        ConfigDao.createTable(db, true);
    }
}
