/*
 * Null-guarding helpers: safeLet runs its block only when every argument is non-null, otherwise
 * returning null; the collection helpers run theirs on the non-null elements.
 */
package co.lorretia.core.ext

fun <T1, T2, R> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R): R? =
    if (p1 == null || p2 == null) null else block(p1, p2)

fun <T1, T2, T3, R> safeLet(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R): R? =
    if (p1 == null || p2 == null || p3 == null) null else block(p1, p2, p3)

fun <T1, T2, T3, T4, R> safeLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R): R? =
    if (p1 == null || p2 == null || p3 == null || p4 == null) null else block(p1, p2, p3, p4)

fun <T1, T2, T3, T4, T5, R> safeLet(
    p1: T1?,
    p2: T2?,
    p3: T3?,
    p4: T4?,
    p5: T5?,
    block: (T1, T2, T3, T4, T5) -> R
): R? {
    return if (p1 == null || p2 == null || p3 == null || p4 == null || p5 == null) null else block(p1, p2, p3, p4, p5)
}

/**
 * For an empty collection all() is true, so the block runs with an empty list; its result is
 * discarded.
 */
fun <T : Any, R> Collection<T?>.whenAllNotNull(block: (List<T>) -> R): Unit {
    if (all { it != null }) block(this.filterNotNull())
}

fun <T : Any, R> Collection<T?>.whenAnyNotNull(block: (List<T>) -> R): Unit {
    if (any { it != null }) block(this.filterNotNull())
}
