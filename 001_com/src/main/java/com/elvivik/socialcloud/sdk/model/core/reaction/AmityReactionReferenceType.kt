package com.elvivik.socialcloud.sdk.model.core.reaction

/**
 * The kind of object a reaction is added to; value is the reference type the server takes.
 */
enum class AmityReactionReferenceType(val value: String) {
    POST("post"),
    COMMENT("comment"),
    MESSAGE("message")
}
