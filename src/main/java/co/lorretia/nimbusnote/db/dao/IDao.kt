package co.lorretia.nimbusnote.db.dao

/**
 * A DAO that runs its own Realm transactions (see IDaoExtension's execTrans).
 */
interface IDao
