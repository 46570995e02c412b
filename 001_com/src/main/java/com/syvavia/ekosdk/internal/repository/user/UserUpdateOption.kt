/*
 * Holds the user fields to update; every property defaults to null, so a caller can name only
 * those it sets.
 */
package com.syvavia.ekosdk.internal.repository.user

import com.google.gson.JsonObject

internal data class UserUpdateOption(
    val displayName: String? = null,
    val roles: List<String>? = null,
    val permissions: List<String>? = null,
    val metadata: JsonObject? = null,
    val avatarFileId: String? = null,
    val avatarCustomUrl: String? = null,
    val description: String? = null
)
