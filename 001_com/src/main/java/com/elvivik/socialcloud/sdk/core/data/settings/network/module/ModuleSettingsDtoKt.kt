/*
 * Converts a module settings payload into its stored entity by resolving the mode string through
 * AmityModuleEnforcementMode and serializing both maps to JSON objects.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.module

import com.elvivik.socialcloud.sdk.entity.core.module.ModuleSettingsEntity
import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleEnforcementMode
import com.syvavia.ekosdk.internal.data.converter.EkoGson

internal fun ModuleSettingsDto.toEntity(): ModuleSettingsEntity {
    val modeValue = AmityModuleEnforcementMode.from(mode).value
    // Null maps become empty JSON objects, so asJsonObject always receives an object tree.
    return ModuleSettingsEntity(
        enforcement = modeValue,
        modules = EkoGson.get().toJsonTree(modules ?: emptyMap<String, Boolean>()).asJsonObject,
        catalog = EkoGson.get().toJsonTree(catalog ?: emptyMap<String, ModuleSettingsDto.ModuleDefinitionDto>()).asJsonObject
    )
}
