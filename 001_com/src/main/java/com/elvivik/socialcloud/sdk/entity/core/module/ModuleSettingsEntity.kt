/*
 * Room entity that stores the module settings in the module_settings table, keyed by a fixed id
 * unless another is passed, with the enforcement mode as a string and the modules and catalog as
 * raw Gson JSON objects. Equality and hashing both use the id, the enforcement string, both JSON
 * objects and the inherited updatedAt, so a change in any of them makes two instances unequal.
 */
package com.elvivik.socialcloud.sdk.entity.core.module

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject
import com.google.common.base.Objects
import com.google.gson.JsonObject

@Entity(tableName = "module_settings")
open class ModuleSettingsEntity(
    @PrimaryKey var settingId: String = MODULE_SETTINGS_ID,
    var enforcement: String,
    var modules: JsonObject,
    var catalog: JsonObject
) : EkoObject() {

    override fun getId(): String = settingId

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true
        // An exact class match is required, so a subclass instance never equals a base-class
        // instance.
        if (other.javaClass != javaClass) return false
        return Objects.equal(settingId, (other as ModuleSettingsEntity).settingId) &&
                Objects.equal(
                    enforcement,
                    other.enforcement
                ) &&
                Objects.equal(
                    modules,
                    other.modules
                ) &&
                Objects.equal(
                    catalog,
                    other.catalog
                ) &&
                Objects.equal(
                    updatedAt,
                    other.updatedAt
                )
    }

    override fun hashCode(): Int =
        Objects.hashCode(settingId, enforcement, modules, catalog, updatedAt)

    companion object {
        const val MODULE_SETTINGS_ID = "MODULE_SETTINGS"
    }
}
