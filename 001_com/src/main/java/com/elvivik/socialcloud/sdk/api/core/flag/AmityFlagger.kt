package com.elvivik.socialcloud.sdk.api.core.flag

/**
 * Base of the flaggers, each of which flags and unflags one object (a message, post, comment or
 * user) through its own flag() and unflag().
 */
abstract class AmityFlagger
