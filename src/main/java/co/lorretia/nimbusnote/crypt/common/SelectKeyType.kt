/*
 * Lists the three row kinds that SelectKeyObj records in its type field.
 */
package co.lorretia.nimbusnote.crypt.common

enum class SelectKeyType {
    TIP, CREATE_NEW, BASE
}
