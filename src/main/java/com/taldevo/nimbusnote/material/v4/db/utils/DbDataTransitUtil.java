package com.taldevo.nimbusnote.material.v4.db.utils;

import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;

public class DbDataTransitUtil {
    /**
     * There is no transaction here, so an exception stops the remaining calls.
     */
    public static void transitOfflineAccountDataToAuthAccount() {
        DaoProvider.getFolderObjDao().transitOfflineAccountDataToAuthAccountI();
        DaoProvider.getNoteObjDao().transitOfflineAccountDataToAuthAccountI();
        DaoProvider.getAttachmentObjDao().transitOfflineAccountDataToAuthAccountI();
        DaoProvider.getTodoObjDao().transitOfflineAccountDataToAuthAccountI();
        DaoProvider.getTagObjDao().transitOfflineAccountDataToAuthAccountI();
        DaoProvider.getReminderObjDao().transitOfflineAccountDataToAuthAccountI();
    }
}
