/*
 * Gson-bound module settings payload: an enforcement mode string, a map of keys to enabled flags,
 * and a catalog of definitions, each with a label, a kind and a list of required strings. Any
 * field may be null.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.module

import com.google.gson.annotations.SerializedName

internal data class ModuleSettingsDto(
    @SerializedName("mode")
    val mode: String? = null,
    @SerializedName("modules")
    val modules: Map<String, Boolean>? = null,
    @SerializedName("catalog")
    val catalog: Map<String, ModuleDefinitionDto>? = null,
) {

    data class ModuleDefinitionDto(
        @SerializedName("label")
        val label: String? = null,
        @SerializedName("kind")
        val kind: String? = null,
        @SerializedName("requires")
        val requires: List<String>? = null,
    )
}
