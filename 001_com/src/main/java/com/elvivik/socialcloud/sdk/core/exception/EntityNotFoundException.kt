package com.elvivik.socialcloud.sdk.core.exception

/**
 * The object asked for is not stored locally.
 */
object EntityNotFoundException : Exception("entity not found")
