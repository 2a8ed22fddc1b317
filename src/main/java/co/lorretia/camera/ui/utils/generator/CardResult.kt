/*
 * Serializable card data: image string pairs, a name, replaceable HTML and a mutable `Field` list.
 */
package co.lorretia.camera.ui.utils.generator

import java.io.Serializable

data class CardResult(
    val images: List<Pair<String, String>>,
    val name: String,
    var html: String,
    var fields: MutableList<Field>) : Serializable
