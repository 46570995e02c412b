package com.elvivik.socialcloud.sdk.core.exception

/**
 * Signals that the stored copy of an object is past its expiry and must be fetched again.
 */
object EntityExpiredException : Exception("entity expired")
