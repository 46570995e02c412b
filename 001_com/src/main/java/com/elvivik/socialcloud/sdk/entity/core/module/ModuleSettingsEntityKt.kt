/*
 * Turns the stored settings entity into the AmityModuleSettings model by reading its raw JSON
 * columns leniently, so malformed entries are dropped or given defaults instead of failing the
 * whole conversion.
 */
@file:JvmName("ModuleSettingsEntityKt")

package com.elvivik.socialcloud.sdk.entity.core.module

import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleDefinition
import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleEnforcementMode
import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleKind
import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleSettings
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun ModuleSettingsEntity.toModel(): AmityModuleSettings {
    val mode = AmityModuleEnforcementMode.from(enforcement)
    // Entries whose value is not a boolean are skipped
    val modulesMap = modules.entrySet().mapNotNull { (key, value) ->
        runCatching { key to value.asBoolean }.getOrNull()
    }.toMap()
    // Catalog values that are not JSON objects are dropped. For example,
    // {"a":{"requires":["b",1,null]}} gives label "a", a kind taken from null, and requires
    // ["b","1"].
    val catalogMap = catalog.entrySet().mapNotNull { (key, value) ->
        val modObj = value.asJsonObjectOrNull() ?: return@mapNotNull null
        // A missing or non-primitive label, including JSON null, falls back to the map key.
        val label = modObj["label"]?.takeIf { it.isJsonPrimitive }?.asString ?: key
        val kind = AmityModuleKind.from(modObj["kind"]?.takeIf { it.isJsonPrimitive }?.asString)
        val requires = modObj.getAsJsonArray("requires")
            ?.mapNotNull { it.takeIf { element -> element.isJsonPrimitive }?.asString }
            .orEmpty()
        key to AmityModuleDefinition(label, kind, requires)
    }.toMap()
    return AmityModuleSettings(mode, modulesMap, catalogMap)
}

private fun JsonElement.asJsonObjectOrNull(): JsonObject? =
    if (isJsonObject) asJsonObject else null
