/*
 * Collects a channel id and optional parent id in a builder, then with() hands both to an
 * AmityMessageCreateTypeSelector that picks the message kind.
 */
package com.elvivik.socialcloud.sdk.chat.message

class AmityMessageCreateTargeter {

    class Builder {
        private var channelId: String = ""
        private var parentId: String? = null

        internal fun channelId(channelId: String): Builder = apply { this.channelId = channelId }

        fun parentId(parentId: String?): Builder = apply { this.parentId = parentId }

        fun with(): AmityMessageCreateTypeSelector = AmityMessageCreateTypeSelector(channelId, parentId)

    }
}
