package co.lorretia.note.db.utils;

import co.lorretia.note.db.dao.DaoProvider;

public class DbDataTransitUtil {
  /**
   * Moves offline-account rows to the signed-in account one table at a time, starting with
   * folders. Nothing wraps the six calls together, so if one throws, the tables before it have
   * already moved.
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
