package com.syvavia.ekosdk.internal.util

/**
 * Argument checks of the public API: a null or blank value throws IllegalArgumentException naming
 * the parameter.
 */
object EkoPreconditions {

    @JvmStatic
    fun checkValidId(id: String?, name: String): String = checkValidParameter(id, name)

    @JvmStatic
    fun checkValidParameter(value: String?, name: String): String {
        require(!value.isNullOrBlank()) { "$name must not be null or blank" }
        return value
    }
}
