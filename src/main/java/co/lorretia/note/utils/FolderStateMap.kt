package co.lorretia.note.utils

/**
 * The saved expanded/collapsed state of folders in the folder tree, read once from AppConf:
 * folder globalId -> expanded.
 */
class FolderStateMap {
    val states: Map<String, Boolean> = AppConf.get().foldersExpandState
}
