package com.elvivik.socialcloud.sdk.core.exception

/**
 * Signals that the object asked for is not in the local store.
 */
object EntityNotFoundException : Exception("entity not found")
