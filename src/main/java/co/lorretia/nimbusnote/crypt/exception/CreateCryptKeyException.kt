package co.lorretia.nimbusnote.crypt.exception

/**
 * A new encryption key could not be made or protected with its password.
 */
class CreateCryptKeyException : Exception()
