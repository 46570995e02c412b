// Part of the stand-in back end used for tests and local runs: mentions of channel members.
package standin

/** Counts one more message in a channel, which mentions its member [userId]. */
fun Store.addChannelMention(apiKey: String, channelId: String, userId: String) = edit {
    addChannelMessages(apiKey, channelId, 1)
    val channel = network(apiKey).channels.getValue(channelId)
    val member = channel.member(userId) ?: throw NoSuchElementException("$userId is no member of $channelId")
    member.lastMentionedSegment = channel.messageCount
}
