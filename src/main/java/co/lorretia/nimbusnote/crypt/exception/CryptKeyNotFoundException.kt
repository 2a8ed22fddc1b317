package co.lorretia.nimbusnote.crypt.exception

/**
 * The key an encrypted note was encrypted with is not among the account's keys.
 */
class CryptKeyNotFoundException : Exception()
