/*
 * Fills in an AmityStream's related objects and returns the same instance, changed in place. Each
 * add step reads an id or type field from the stream, runs a newly created get use case for it,
 * and stores the result in a matching property. The steps run in a fixed order inside execute, and
 * the stream is the only state they share. Because addPost runs after addReference, a non-null
 * postId decides the final value of post.
 */
package com.elvivik.socialcloud.sdk.video.domain.stream

import com.elvivik.socialcloud.sdk.chat.domain.channel.GetChannelUseCase
import com.elvivik.socialcloud.sdk.core.domain.ComposerUseCase
import com.elvivik.socialcloud.sdk.core.domain.file.ImageGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.user.UserGetUseCase
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityGetUseCase
import com.elvivik.socialcloud.sdk.social.domain.post.PostGetUseCase
import com.elvivik.socialcloud.sdk.video.domain.moderation.StreamModerationGetUseCase

class StreamComposerUseCase : ComposerUseCase() {
    /**
     * Modifies the stream passed in rather than making a copy, so callers holding the same
     * reference see the loaded objects. The order of calls matters where two steps write the same
     * property.
     */
    fun execute(stream: AmityStream): AmityStream {
        addModeration(stream)
        addCreator(stream)
        addThumbnail(stream)
        addReference(stream)
        addTarget(stream)
        addPost(stream)
        addChannel(stream)
        addChildStreams(stream)
        return stream
    }

    private fun addCreator(stream: AmityStream) {
        stream.user = UserGetUseCase().execute(stream.creatorId)
    }
    
    private fun addThumbnail(stream: AmityStream) {
        stream.thumbnailId?.let { stream.thumbnailImage = ImageGetUseCase().execute(it) }
    }
    
    private fun addModeration(stream: AmityStream) {
        stream.moderation = StreamModerationGetUseCase().execute(stream.moderationId)
    }

    private fun addReference(stream: AmityStream) {
        val id = stream.referenceId
        // The stored string is turned into an enum through enumOf. Only a POST reference with a
        // non-null id loads a post, and any other type leaves post untouched.
        val referenceType = stream.referenceType?.let { AmityStream.ReferenceType.enumOf(it) }
        if (referenceType == AmityStream.ReferenceType.POST && id != null) {
            stream.post = PostGetUseCase().execute(id)
        }
    }

    private fun addTarget(stream: AmityStream) {
        val id = stream.targetId
        // Only a COMMUNITY target with a non-null id loads the community, and other target types
        // leave it as it was.
        val targetType = stream.targetType?.let { AmityStream.TargetType.enumOf(it) }
        if (targetType == AmityStream.TargetType.COMMUNITY && id != null) {
            stream.community = CommunityGetUseCase().execute(id)
        }
    }
    
    private fun addPost(stream: AmityStream) {
        // A non-null postId replaces any post that addReference has already set.
        stream.postId?.let { stream.post = PostGetUseCase().execute(it) }
    }

    private fun addChannel(stream: AmityStream) {
        stream.channelId?.let { stream.channel = GetChannelUseCase().execute(it) }
    }

    private fun addChildStreams(stream: AmityStream) {
        // Child streams are fetched in a single batch call, and only for a parent stream with at
        // least one child id. Otherwise childStreams keeps its earlier value.
        if (stream.isParent && stream.childStreamIds.isNotEmpty()) {
            stream.childStreams = GetStreamByIdsUseCase().execute(stream.childStreamIds)
        }
    }

}
