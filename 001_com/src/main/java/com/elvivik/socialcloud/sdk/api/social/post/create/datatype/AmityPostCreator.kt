/*
 * Builds post-creation requests. Each builder collects the target, text, metadata, mentions and a
 * payload, and its build() hands itself to the creator's private constructor. The creator's post()
 * then gathers composeData(), getText(), getAttachments() and the data type into one
 * PostCreateV4UseCase call. Subclasses change only those hooks: text posts add an optional title,
 * attachment creators turn file ids into attachments typed by their data type, and reference
 * creators mark the post as custom and add one id field to the data. Builder fields are read into
 * the creator at construction, so reassigning them after build() leaves a built creator unchanged.
 */
package com.elvivik.socialcloud.sdk.api.social.post.create.datatype

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.elvivik.socialcloud.sdk.social.domain.post.create.PostCreateV4UseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

/**
 * Base of the post creators. A plain post sends its text, with its files as attachments that
 * become child posts; a custom data type (poll, live stream, event) sends its own data and type.
 */
abstract class AmityPostCreator(
    private val targetType: String,
    private val targetId: String,
    private val metadata: JsonObject?,
    private val mentionees: List<AmityMentioneeTarget>?,
) {
    /**
     * Only the reference creators return true. post() passes the data type to the use case only in
     * that case, so text, image, file and video posts send null as their type even though
     * getPostDataType() returns TEXT, IMAGE and so on.
     */
    open fun isCustomDataType(): Boolean = false

    /**
     * For attachment creators this type also supplies the apiKey that every attachment carries.
     */
    abstract fun getPostDataType(): AmityPost.DataType

    /**
     * The text is sent twice: inside composeData() under "text", and as its own argument to the
     * use case.
     */
    abstract fun getText(): String

    /**
     * Subclasses call super and add fields. For example, a poll post with text "Vote" and poll id
     * "p1" yields {"text":"Vote","pollId":"p1"}.
     */
    open fun composeData(): JsonObject = JsonObject().apply { addProperty("text", getText()) }

    /**
     * Text and reference posts keep this null and send no attachments; only the attachment
     * creators override it.
     */
    internal open fun getAttachments(): List<AmityPostAttachment>? = null

    /**
     * Creates the post; it fails with IllegalArgumentException when it has neither text nor files.
     */
    fun post(): Single<AmityPost> = PostCreateV4UseCase().execute(
        targetType, targetId, composeData(), getText(), getAttachments(),
        getPostDataType().takeIf { isCustomDataType() }, metadata, mentionees, null, null
    )
}

/**
 * What all post builders set besides their payload.
 */
abstract class AmityPostCreatorBuilder<B : AmityPostCreatorBuilder<B>> {
    /**
     * The target type and id are set only through the internal setters, and nothing here checks
     * them before build().
     */
    internal var targetType: String = ""
    internal var targetId: String = ""
    internal var text: String = ""
    /**
     * Null metadata and null mentionees are passed on to the use case as null.
     */
    internal var metadata: JsonObject? = null
    internal var mentionees: List<AmityMentioneeTarget>? = null

    /**
     * B is the concrete builder, so the cast holds when each subclass passes itself as B, as every
     * builder here does (Builder : AmityPostCreatorBuilder<Builder>). This keeps chained calls
     * such as text(...) followed by title(...) typed as the subclass.
     */
    @Suppress("UNCHECKED_CAST")
    private fun self(block: () -> Unit): B { block(); return this as B }

    internal fun targetType(targetType: String): B = self { this.targetType = targetType }

    internal fun targetId(targetId: String): B = self { this.targetId = targetId }

    fun text(text: String): B = self { this.text = text }

    fun metadata(metadata: JsonObject): B = self { this.metadata = metadata }

    /**
     * Replaces any earlier mentions with one USER mention of all the given ids.
     */
    fun mentionUsers(userIds: List<String>): B = self {
        // The USER type's apiKey names the mention kind. An empty id list still yields one mention
        // entry.
        this.mentionees = listOf(AmityMentioneeTarget(com.elvivik.socialcloud.sdk.core.mention.AmityMentionType.USER.apiKey, userIds))
    }
}

/**
 * Text post: its data is the text plus a title when the builder set one, and it sends no
 * attachments.
 */
class AmityTextPostCreator private constructor(b: Builder) : AmityPostCreator(b.targetType, b.targetId, b.metadata, b.mentionees) {
    private val text = b.text
    private val title = b.title

    override fun getPostDataType(): AmityPost.DataType = AmityPost.DataType.TEXT

    override fun getText(): String = text

    /**
     * For example, text "Hi" with title "News" gives {"text":"Hi","title":"News"}; with no title
     * it gives {"text":"Hi"}.
     */
    override fun composeData(): JsonObject = super.composeData().apply { title?.let { addProperty("title", it) } }

    class Builder : AmityPostCreatorBuilder<Builder>() {
        internal var title: String? = null

        fun title(title: String): Builder = apply { this.title = title }

        fun build(): AmityTextPostCreator = AmityTextPostCreator(this)
    }
}

/**
 * A post of files of one kind: each file becomes a child post of [dataType].
 */
abstract class AmityAttachmentPostCreator internal constructor(
    b: AmityPostCreatorBuilder<*>,
    private val dataType: AmityPost.DataType,
    private val fileIds: List<String>,
) : AmityPostCreator(b.targetType, b.targetId, b.metadata, b.mentionees) {
    /**
     * Copied once at construction, like every creator field taken from the builder.
     */
    private val text = b.text

    override fun getPostDataType(): AmityPost.DataType = dataType

    override fun getText(): String = text

    /**
     * Gives one attachment per file id, in order; for example, two image ids give two attachments
     * that both carry IMAGE's apiKey. With no files the result is an empty list, not null.
     */
    override fun getAttachments(): List<AmityPostAttachment> = fileIds.map { AmityPostAttachment(it, dataType.apiKey) }
}

/**
 * The file ids are taken with getFileId() when the creator is constructed, not when post() runs.
 */
class AmityImagePostCreator private constructor(b: Builder) :
    AmityAttachmentPostCreator(b, AmityPost.DataType.IMAGE, b.images.map { it.getFileId() }) {
    class Builder : AmityPostCreatorBuilder<Builder>() {
        internal var images: List<com.elvivik.socialcloud.sdk.model.core.file.AmityImage> = emptyList()

        /**
         * Replaces any earlier list instead of appending to it; the same holds for files() and
         * videos().
         */
        internal fun images(vararg images: com.elvivik.socialcloud.sdk.model.core.file.AmityImage): Builder = apply { this.images = images.toList() }

        fun build(): AmityImagePostCreator = AmityImagePostCreator(this)
    }
}

class AmityFilePostCreator private constructor(b: Builder) :
    AmityAttachmentPostCreator(b, AmityPost.DataType.FILE, b.files.map { it.getFileId() }) {
    class Builder : AmityPostCreatorBuilder<Builder>() {
        internal var files: List<com.elvivik.socialcloud.sdk.model.core.file.AmityFile> = emptyList()

        internal fun files(vararg files: com.elvivik.socialcloud.sdk.model.core.file.AmityFile): Builder = apply { this.files = files.toList() }

        fun build(): AmityFilePostCreator = AmityFilePostCreator(this)
    }
}

class AmityVideoPostCreator private constructor(b: Builder) :
    AmityAttachmentPostCreator(b, AmityPost.DataType.VIDEO, b.videos.map { it.getFileId() }) {
    class Builder : AmityPostCreatorBuilder<Builder>() {
        internal var videos: List<com.elvivik.socialcloud.sdk.model.core.file.AmityVideo> = emptyList()

        internal fun videos(vararg videos: com.elvivik.socialcloud.sdk.model.core.file.AmityVideo): Builder = apply { this.videos = videos.toList() }

        fun build(): AmityVideoPostCreator = AmityVideoPostCreator(this)
    }
}

/**
 * A post of a custom data type whose data names one object ([key] = [id]) besides the text.
 */
abstract class AmityReferencePostCreator internal constructor(
    b: AmityPostCreatorBuilder<*>,
    private val dataType: AmityPost.DataType,
    private val key: String,
    private val id: String,
) : AmityPostCreator(b.targetType, b.targetId, b.metadata, b.mentionees) {
    private val text = b.text

    /**
     * Makes post() send this creator's data type alongside the data.
     */
    override fun isCustomDataType(): Boolean = true

    override fun getPostDataType(): AmityPost.DataType = dataType

    override fun getText(): String = text

    /**
     * Adds one property to the {"text": ...} payload built by the base class, named by key and
     * valued by id.
     */
    override fun composeData(): JsonObject = super.composeData().apply { addProperty(key, id) }
}

/**
 * Poll post: its data carries the poll id under "pollId".
 */
class AmityPollPostCreator private constructor(b: Builder) : AmityReferencePostCreator(b, AmityPost.DataType.POLL, "pollId", b.pollId) {
    class Builder : AmityPostCreatorBuilder<Builder>() {
        internal var pollId: String = ""

        internal fun pollId(pollId: String): Builder = apply { this.pollId = pollId }

        fun build(): AmityPollPostCreator = AmityPollPostCreator(this)
    }
}

/**
 * Live-stream post: its data carries the stream id under "streamId".
 */
class AmityLiveStreamPostCreator private constructor(b: Builder) :
    AmityReferencePostCreator(b, AmityPost.DataType.LIVE_STREAM, "streamId", b.streamId) {
    class Builder : AmityPostCreatorBuilder<Builder>() {
        internal var streamId: String = ""

        internal fun streamId(streamId: String): Builder = apply { this.streamId = streamId }

        fun build(): AmityLiveStreamPostCreator = AmityLiveStreamPostCreator(this)
    }
}
