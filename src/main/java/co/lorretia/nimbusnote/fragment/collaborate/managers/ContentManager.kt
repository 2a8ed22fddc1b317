package co.lorretia.nimbusnote.fragment.collaborate.managers

/**
 * The note content the collaborative body sync works on (the body text is handed to
 * CollaborateSyncService.execute).
 */
class ContentManager
