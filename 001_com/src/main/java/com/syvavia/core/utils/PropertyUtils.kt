/*
 * Null-coalescing helpers that swap a missing value for a default, so callers always get a
 * non-null result; requiredNotEmpty instead maps an empty string to null.
 */
package com.syvavia.core.utils

import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.google.gson.JsonObject
import org.joda.time.DateTime

inline fun requiredNotEmpty(value: String) = value.takeIf { it.isNotEmpty() }
inline fun requiredNonNull(value: String?): String = value ?: ""
inline fun requiredNonNull(value: Int?): Int = value ?: 0
inline fun requiredNonNull(value: Boolean?): Boolean = value ?: false
/**
 * Each null role, permission or JSON object gets a new empty instance per call, never a shared
 * one.
 */
inline fun requiredNonNull(value: AmityRoles?): AmityRoles = value ?: AmityRoles()
inline fun requiredNonNull(value: AmityPermissions?): AmityPermissions = value ?: AmityPermissions()
inline fun requiredNonNull(value: JsonObject?): JsonObject = value ?: JsonObject()
/**
 * A null DateTime becomes the time of the call, so repeated calls give different values.
 */
inline fun requiredNonNull(value: DateTime?): DateTime = value ?: DateTime.now()
