package co.lorretia.nimbusnote.fragment.collaborate.managers

/**
 * Texts injected into the editor's pages, kept by name for the life of the process. init starts
 * each process with an empty cache.
 */
object AssetsInjectionCache {

    private val texts = HashMap<String, String>()

    fun init() {
        texts.clear()
    }
}
