/*
 * Collects optional edits to an existing post through a fluent Builder and passes them to
 * PostEditUseCase when apply is called. Each builder setter stores one value and returns the same
 * builder, and build copies every stored value into an immutable AmityPostUpdate. The attachment
 * setters turn media objects into AmityPostAttachment entries made of a file id and a data-type
 * key. Every attachment setter writes the same list, so a later call replaces an earlier one
 * instead of adding to it. At apply time, text and title are merged into one JSON data object,
 * while all other values are passed through as they are, null when never set.
 */
package com.elvivik.socialcloud.sdk.api.social.post.update

import com.elvivik.socialcloud.sdk.model.core.file.AmityAttachment
import com.elvivik.socialcloud.sdk.model.core.file.AmityAudio
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.model.core.file.AmityGif
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.producttag.AmityAttachmentProductTags
import com.elvivik.socialcloud.sdk.model.core.producttag.AmityProductTag
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.elvivik.socialcloud.sdk.social.domain.post.update.PostEditUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable

/**
 * The constructor is internal, so callers outside the module obtain instances only through
 * Builder.build. The product-tag and pinned-product parameters default to null.
 */
class AmityPostUpdate internal constructor(
    private val postId: String,
    private val title: String?,
    private val text: String?,
    private val metadata: JsonObject?,
    private val mentionees: List<String>?,
    private val attachments: List<AmityPostAttachment>?,
    private val hashtags: List<String>?,
    private val tags: List<String>?,
    private val links: List<AmityLink>?,
    private val productTags: List<AmityProductTag.Text>? = null,
    private val attachmentProductTags: AmityAttachmentProductTags? = null,
    private val roomProductTags: List<AmityProductTag.Media>? = null,
    private val pinnedProductId: String? = null
){
    /**
     * A builder is bound to one postId for its whole life. Every field starts null, so a value
     * that is never set reaches the use case as null.
     */
    class Builder internal constructor(private val postId: String) {
        private var text: String? = null
        private var title: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<String>? = null
        private var attachments: List<AmityPostAttachment>? = null
        private var hashtags: List<String>? = null
        private var tags: List<String>? = null
        private var links: List<AmityLink>? = null
        private var productTags: List<AmityProductTag.Text>? = null
        private var roomProductTags: List<AmityProductTag.Media>? = null
        private var pinnedProductId: String? = null
        private var attachmentProductTags: AmityAttachmentProductTags? = null
        fun text(text: String): Builder {
            this.text = text
            return this
        }

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * Each vararg overload maps every item to its fileId plus a fixed type key. Calling it
         * with no arguments stores an empty list, not null, so an empty list and an untouched
         * field stay distinguishable.
         */
        fun attachments(vararg attachments: AmityVideo): Builder {
            this.attachments = attachments.map {
                AmityPostAttachment(it.getFileId(), AmityPost.DataType.VIDEO.apiKey)
            }
            return this
        }

        fun attachments(vararg attachments: AmityImage): Builder {
            this.attachments = attachments.map {
                AmityPostAttachment(it.getFileId(), AmityPost.DataType.IMAGE.apiKey)
            }
            return this
        }

        fun attachments(vararg attachments: AmityFile): Builder {
            this.attachments = attachments.map {
                AmityPostAttachment(it.getFileId(), AmityPost.DataType.FILE.apiKey)
            }
            return this
        }

        fun attachments(vararg attachments: AmityAudio): Builder {
            this.attachments = attachments.map {
                AmityPostAttachment(it.getFileId(), AmityPost.DataType.AUDIO.apiKey)
            }
            return this
        }

        /**
         * This mixed-type overload picks the type key per item. GIFs have no file id, so their
         * url, width and height fill the later constructor slots with nulls in between.
         */
        fun attachments(vararg attachments: AmityAttachment): Builder {
            this.attachments = attachments.map {
                when (it) {
                    is  AmityGif -> {
                        AmityPostAttachment(
                            null,
                            AmityPost.DataType.GIF.apiKey,
                            null,
                            null,
                            null,
                            it.url,
                            it.width,
                            it.height
                        )
                    }
                    else -> {
                        // Any non-GIF attachment must be a file
                        val fileInfo = it as AmityFileInfo
                        // Here the type key comes from the file's own rawFile.fileType instead of
                        // a fixed DataType, so each item keeps its real type.
                        AmityPostAttachment(
                            fileInfo.getFileId(),
                            fileInfo.rawFile.fileType.apiKey
                        )
                    }
                }
            }
            return this
        }

        @JvmName("attachmentList")
        fun attachments(attachments: List<AmityAttachment>): Builder {
            this.attachments = attachments.map {
                when (it) {
                    is AmityGif -> {
                        AmityPostAttachment(
                            null,
                            AmityPost.DataType.GIF.apiKey,
                            null,
                            null,
                            null,
                            it.url,
                            it.width,
                            it.height
                        )
                    }

                    else -> {
                        // Any non-GIF attachment must be a file
                        val fileInfo = it as AmityFileInfo
                        AmityPostAttachment(
                            fileInfo.getFileId(),
                            fileInfo.rawFile.fileType.apiKey
                        )
                    }
                }
            }
            return this
        }

        /**
         * The typed list setters mirror the vararg overloads for callers that already hold a List.
         * They also overwrite any previously set attachments.
         */
        @JvmName("images")
        fun images(attachments: List<AmityImage>): Builder {
            this.attachments = attachments.map {
                AmityPostAttachment(it.getFileId(), AmityPost.DataType.IMAGE.apiKey)
            }
            return this
        }

        @JvmName("videos")
        fun videos(attachments: List<AmityVideo>): Builder {
            this.attachments = attachments.map {
                AmityPostAttachment(it.getFileId(), AmityPost.DataType.VIDEO.apiKey)
            }
            return this
        }

        @JvmName("audios")
        fun audios(attachments: List<AmityAudio>): Builder {
            this.attachments = attachments.map {
                AmityPostAttachment(it.getFileId(), AmityPost.DataType.AUDIO.apiKey)
            }
            return this
        }

        @JvmName("files")
        fun files(attachments: List<AmityFile>): Builder {
            this.attachments = attachments.map {
                AmityPostAttachment(it.getFileId(), AmityPost.DataType.FILE.apiKey)
            }
            return this
        }

        fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * The list is stored by reference, so changes the caller makes to it before apply are
         * still seen at apply time.
         */
        fun mentionUsers(userIds: List<String>): Builder {
            this.mentionees = userIds
            return this
        }

        fun hashtags(hashtags: List<String>): Builder {
            this.hashtags = hashtags
            return this
        }

        fun tags(tags: List<String>): Builder {
            this.tags = tags
            return this
        }

        fun links(links: List<AmityLink>): Builder {
            this.links = links
            return this
        }

        fun productTags(productTags: List<AmityProductTag.Text>): Builder {
            this.productTags = productTags
            return this
        }

        /**
         * The two taggedProducts overloads write different fields, attachmentProductTags and
         * roomProductTags, so setting one leaves the other intact.
         */
        fun taggedProducts(attachmentProductTags: AmityAttachmentProductTags): Builder {
            this.attachmentProductTags = attachmentProductTags
            return this
        }

        /**
         * Unlike the other setters, this one accepts null. Passing null has the same effect as
         * never calling it.
         */
        fun pinnedProduct(productId: String?): Builder {
            this.pinnedProductId = productId
            return this
        }

        fun taggedProducts(productTags: List<AmityProductTag.Media>): Builder {
            this.roomProductTags = productTags
            return this
        }

        /**
         * build performs no validation and leaves the builder's state untouched. Further setter
         * calls and builds on the same builder start from the values already set.
         */
        fun build() = AmityPostUpdate(postId, title, text, metadata, mentionees, attachments, hashtags, tags, links, productTags, attachmentProductTags, roomProductTags, pinnedProductId)
    }

    /**
     * Returns null only when both text and title are null. Otherwise only the keys that are
     * non-null are added, so title "Hi" with no text yields {"title":"Hi"}. An empty string is
     * non-null and is still sent.
     */
    private fun getData(): JsonObject? {
        return if (text != null || title != null) {
            var obj = JsonObject()
            text?.let { text ->
                obj.addProperty("text", text)
            }
            title?.let { title ->
                obj.addProperty("title", title)
            }
            obj
        } else {
            null
        }
    }

    /**
     * A new PostEditUseCase is created on every call. Text and title travel only inside data, and
     * the other fields keep the constructor's order in the execute arguments.
     */
    fun apply(): Completable {
        return PostEditUseCase().execute(postId, getData(), metadata, mentionees, attachments, hashtags, tags, links, productTags, attachmentProductTags, roomProductTags, pinnedProductId)
    }
}
