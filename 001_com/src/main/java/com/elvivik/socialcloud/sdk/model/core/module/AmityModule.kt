package com.elvivik.socialcloud.sdk.model.core.module

/**
 * Known modules, each with its settings key. [from] parses a key the SDK is
 * aware of; an unrecognised key can still be resolved by string through
 * [AmityModuleSettings.availabilityOf].
 */
enum class AmityModule(val key: String) {
    COMMUNITY("community"),
    CHAT("chat"),
    LIVE("live"),
    POLL("poll"),
    USER_RELATIONSHIP("userRelationship"),
    PUSH_NOTIFICATION("pushNotification"),
    POST("post"),
    STORY("story"),
    EVENTS("events"),
    FEED("feed"),
    COMMENT("comment"),
    REACTION("reaction"),
    PRODUCT("product"),
    ADS("ads"),
    DISCOVERY("discovery");

    /**
     * Matching is exact and case-sensitive, and the first entry with that key wins, so keys must
     * stay unique.
     */
    companion object {
        /** The known module for [key], or null if the key is not modelled in this SDK version. */
        fun from(key: String): AmityModule? = values().firstOrNull { it.key == key }
    }
}
