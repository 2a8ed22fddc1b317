/*
 * Unchecked exception carrying an optional message for unsupported operations.
 */
package co.lorretia.core.util.exceptions

class OperationNotSupportedException(message: String?): RuntimeException(message)
