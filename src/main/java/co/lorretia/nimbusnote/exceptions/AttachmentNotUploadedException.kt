/*
 * Unchecked exception with no message or cause; only its type carries meaning.
 */
package co.lorretia.nimbusnote.exceptions

class AttachmentNotUploadedException : RuntimeException()
