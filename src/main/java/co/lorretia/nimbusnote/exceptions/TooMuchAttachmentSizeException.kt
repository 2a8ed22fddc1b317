/*
 * Unchecked exception carrying the global id of an attachment whose size is too large.
 */
package co.lorretia.nimbusnote.exceptions

class TooMuchAttachmentSizeException(val attachmentGlobalI: String) : RuntimeException()
