/*
 * Collects query filters through chained builder calls and later applies them all to a Realm
 * query. Each builder method records a condition in one of several maps or sets keyed by field
 * name and returns the same request, so calls can be chained. injectQuery then reads those
 * collections in a fixed order and adds each condition to the given RealmQuery. injectStack can
 * record the caller's stack in develop mode, and toString prints the tag set by injectQuery beside
 * a Gson dump of the request.
 */
package co.lorretia.note.db.dao

import co.lorretia.nimbusnote.extensions.equalTo
import co.lorretia.nimbusnote.extensions.isAnyNull
import co.lorretia.nimbusnote.extensions.isSomeNotNull
import co.lorretia.nimbusnote.extensions.notEqualTo
import co.lorretia.nimbusnote.extensions.wherFieldContainAnyValue
import co.lorretia.nimbusnote.extensions.whereAnyFieldContainValue
import co.lorretia.core.utils.Utils
import com.google.gson.Gson
import io.realm.RealmQuery
import java.util.HashMap
import java.util.HashSet

class DaoGetRequest {
    /**
     * Marked transient, so the Gson output in toString leaves out priority, as it does tag and
     * stack.
     */
    @Transient
    var priority: Int? = null; private set

    @Transient
    private var tag: String? = null


    /**
     * For the in and contains maps, a later call for the same field replaces the earlier array
     * instead of adding to it.
     */
    private val inMap: HashMap<String, Array<String>> by lazy { HashMap<String, Array<String>>() }
    private val equalsMap: HashMap<String, Array<Any?>> by lazy { HashMap<String, Array<Any?>>() }
    private val notEqualsMap: HashMap<String, Array<Any?>> by lazy { HashMap<String, Array<Any?>>() }
    private val containsMap: HashMap<String, Array<String>> by lazy { HashMap<String, Array<String>>() }
    private val presentInAnyMap: HashMap<String, Array<String>> by lazy { HashMap<String, Array<String>>() }
    private val isNullSet: HashSet<String> by lazy { HashSet<String>() }
    private val isNotNullSet: HashSet<String> by lazy { HashSet<String>() }
    private val isNotEmptySet: HashSet<String> by lazy { HashSet<String>() }

    @Transient
    var stack: String;private set

    init { stack = "" }

    fun withPriority(value: Int): DaoGetRequest { this.priority = value; return this }
    fun contains(field: String, value: String): DaoGetRequest { containsMap.put(field, arrayOf(value)); return this }
    /**
     * An empty array is ignored, so it never adds a contains condition that no value could meet.
     */
    fun contains(field: String, value: Array<String>): DaoGetRequest { if(value.isNotEmpty()){ containsMap.put(field, value); }; return this }
    fun `in`(field: String, value: Array<String>?): DaoGetRequest { if(value != null && value.isNotEmpty()){ inMap.put(field, value); }; return this }
    fun equalTo(field: String, value: Any?): DaoGetRequest { mergeList(equalsMap, field, value); return this }
    /**
     * Clearing first means only the last presentInAny call survives. The map is keyed by the
     * searched value, with the candidate fields as its entry.
     */
    fun presentInAny(fields: Array<String>, value: String): DaoGetRequest {
        presentInAnyMap.clear()
        presentInAnyMap[value] = fields
        return this
    }
    fun anyEqualTo(field: String, value: Array<Any?>?): DaoGetRequest { mergeList(equalsMap, field, value); return this }
    fun notEqualTo(field: String, value: Any?): DaoGetRequest {  mergeList(notEqualsMap, field, value); return this }
    fun anyNotEqualTo(field: String, value: Array<Any?>): DaoGetRequest { mergeList(notEqualsMap, field, value); return this }
    fun isNull(field: String): DaoGetRequest { isNullSet.add(field); return this }
    fun isNotNull(field: String): DaoGetRequest { isNotNullSet.add(field); return this }
    fun isNotEmpty(field: String): DaoGetRequest{ isNotEmptySet.add(field); return this }

    /**
     * Appends to the field's existing array instead of replacing it, and skips a null value, so
     * equalTo(field, null) adds nothing. Example: equalTo("a", 1) then anyEqualTo("a", arrayOf(2,
     * 3)) leaves "a" mapped to [1, 2, 3].
     */
    private fun mergeList(source: HashMap<String, Array<Any?>>, field: String, value: Any?){
        if(value == null){ return }
        var os = source[field]
        if(os == null){
            if(value is Array<*>){
                source[field] = value as Array<Any?>
            } else {
                source[field] = arrayOf(value)
            }
        } else {
            if(value is Array<*> ){
                source[field] = os.plus(elements = value as Array<Any?>)
            } else {
                source[field] = os + value
            }
        }
    }

    private fun getInto(): Set<Map.Entry<String, Array<String>>> { return this.inMap.entries }
    private fun getEquals(): Set<Map.Entry<String, Array<Any?>>> { return this.equalsMap.entries }
    private fun getNotEquals(): Set<Map.Entry<String, Array<Any?>>> { return this.notEqualsMap.entries }
    private fun getContains(): Set<Map.Entry<String, Array<String>>> { return this.containsMap.entries }

    fun <E> injectQuery(tag:String, query: RealmQuery<E>): RealmQuery<E> {
        // The tag is kept only so toString can show it, and it stays null until this method runs.
        this.tag = tag
        for(value in this.getInto()){ query.`in`(value.key, value.value) }
        for(value in getContains()){ query.wherFieldContainAnyValue(value.key, value.value) }
        for(value in this.getEquals()){ query.equalTo(value.key, value.value) }
        for(value in this.getNotEquals()){ query.notEqualTo(value.key, value.value) }
        // All null-checked fields go to the extension in one call, not one call per field.
        if(isNullSet.isNotEmpty()){ query.isAnyNull(*isNullSet.toTypedArray()) }
        if(isNotNullSet.isNotEmpty()){ query.isSomeNotNull(*isNotNullSet.toTypedArray()) }
        for(field in isNotEmptySet){ query.isNotEmpty(field) }

        for(value in presentInAnyMap.entries){
            query.whereAnyFieldContainValue(value.key, value.value)
        }

        return query
    }

    fun injectStack(): DaoGetRequest {
        // Once a stack has been captured, later calls keep it. Outside develop mode the stack
        // stays empty, so each call checks again and finds nothing to capture.
        if(this.stack.length > 0){ return this }
        var stackButch = ""
        if(Utils.isDevelopMode()){
            // Drop the frames that belong to capturing the stack itself
            val arr = Thread.currentThread().stackTrace.asList()
                .filter { el -> when(el.methodName){
                    "injectStack" -> false
                    "execInRealmThread" -> false
                    "getThreadStackTrace" -> false
                    "getStackTrace" -> false
                    else -> true
                } }
            // Each frame is written as method(class.line) and joined with "\n -> ". A limit of -1
            // keeps every frame.
            stackButch = arr.joinToString(separator = "\n -> ", prefix = "", postfix = "", limit = -1, truncated = "",  transform = {it.methodName+"("+it.className+"."+it.lineNumber+")"})
        }
        this.stack = stackButch
        return this
    }

    /**
     * Reports true when at least one of the in, equals, not-equals or contains maps, or the null
     * or not-null sets, holds an entry.
     */
    fun isNotEmpty(): Boolean = !this.inMap.isEmpty()
            || !this.equalsMap.isEmpty()
            || !this.notEqualsMap.isEmpty()
            || !this.containsMap.isEmpty()
            || !isNullSet.isEmpty()
            || !isNotNullSet.isEmpty()

    /**
     * Before injectQuery sets the tag, the text starts with "null -> ".
     */
    override fun toString(): String { return tag+" -> "+Gson().toJson(this)
    }
}
