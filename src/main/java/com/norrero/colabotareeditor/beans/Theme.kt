/*
 * Editor themes, serialized by Gson under the annotated names.
 */
package com.norrero.colabotareeditor.beans

import com.google.gson.annotations.SerializedName

enum class Theme{
    @SerializedName("brand-dark-ios")
    DARK,
    @SerializedName("light")
    LIGHT
}
