/*
 * Hands the stored display name to the builder for the chosen channel type; a single conversation
 * user id becomes a one-element set.
 */
package com.elvivik.socialcloud.sdk.chat.channel

class AmityChannelTypeSelection internal constructor(private val displayName: String) {

    fun community() = AmityCommunityChannelCreator.Builder(displayName)

    fun live() = AmityLiveChannelCreator.Builder(displayName)

    fun conversation(userId: String) = conversation(setOf(userId))

    fun conversation(userIds: Set<String>) = AmityConversationChannelCreator.Builder(userIds, displayName)
}
