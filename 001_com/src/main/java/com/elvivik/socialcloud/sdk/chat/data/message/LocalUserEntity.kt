package com.elvivik.socialcloud.sdk.chat.data.message

/**
 * A user mentioned in a message of [channelId], at the message's [segment].
 */
internal class LocalUserEntity {
    var channelId: String = ""
    var userId: String = ""
    var segment: Int = 0
}
