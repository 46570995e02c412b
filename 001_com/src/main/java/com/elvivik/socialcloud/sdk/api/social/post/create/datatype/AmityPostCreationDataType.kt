/*
 * Starts post creation for one fixed target. It keeps the target type and id, and each method
 * returns the matching creator's Builder with those two values and its kind-specific required
 * argument already set. Callers finish with the public setters and build().
 */
package com.elvivik.socialcloud.sdk.api.social.post.create.datatype

import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo

abstract class AmityPostCreationDataType(
    private val targetType: String,
    private val targetId: String,
) {
    fun text(text: String): AmityTextPostCreator.Builder =
        AmityTextPostCreator.Builder().targetType(targetType).targetId(targetId).text(text)

    /**
     * The vararg is spread into the builder, so calling it with no images passes an empty array.
     */
    fun image(vararg images: AmityImage): AmityImagePostCreator.Builder =
        AmityImagePostCreator.Builder().targetType(targetType).targetId(targetId).images(*images)

    fun file(vararg files: AmityFile): AmityFilePostCreator.Builder =
        AmityFilePostCreator.Builder().targetType(targetType).targetId(targetId).files(*files)

    fun video(vararg videos: AmityVideo): AmityVideoPostCreator.Builder =
        AmityVideoPostCreator.Builder().targetType(targetType).targetId(targetId).videos(*videos)

    fun poll(pollId: String): AmityPollPostCreator.Builder =
        AmityPollPostCreator.Builder().targetType(targetType).targetId(targetId).pollId(pollId)

    /**
     * Sets the internal eventId setter, which public callers cannot reach directly.
     */
    fun event(eventId: String): AmityEventPostCreator.Builder =
        AmityEventPostCreator.Builder().targetType(targetType).targetId(targetId).eventId(eventId)

    fun liveStream(streamId: String): AmityLiveStreamPostCreator.Builder =
        AmityLiveStreamPostCreator.Builder().targetType(targetType).targetId(targetId)
            .streamId(streamId)
}
