package com.elvivik.socialcloud.sdk.chat.domain.message

import android.net.Uri

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Completable

/**
 * Use case to create a new message in a channel.
 */
class MessageCreateUseCase {

    /**
     * Executes the message creation.
     *
     * @param subChannelId The sub-channel ID where the message will be sent.
     * @param parentId The parent message ID if this is a reply.
     * @param fileUri The URI of the file to be uploaded.
     * @param fileId The ID of the file, if already uploaded.
     * @param type The type of the message.
     * @param data The message data.
     * @param tags The tags to be applied to the message.
     * @param metadata Message metadata.
     * @param mentionees The mention targets of the message.
     * @return A [Completable] that completes when the message is created.
     */
    fun execute(
        subChannelId: String,
        parentId: String?,
        fileUri: Uri?,
        fileId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>
    ): Completable {
        // defer delays building the repository and resolving the sub-channel ID until
        // subscription, so each subscription, including a retry, runs a fresh create call.
        return Completable.defer {
            // A channel ID given here stands for its default sub-channel, so the ID is resolved first.
            MessageRepository().createMessage(
                subChannelId = SubChannelIdResolver.resolve(subChannelId),
                parentId = parentId,
                fileUri = fileUri,
                fileId = fileId,
                type = type,
                data = data,
                tags = tags,
                metadata = metadata,
                mentionees = mentionees
            )
        }
    }
}
