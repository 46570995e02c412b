package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.syvavia.ekosdk.community.update.AmityCommunityPostSettings
import com.google.gson.JsonObject

class AmityCommunityWithDisplayNameCreateByAdmin {

    /**
     * Only the SDK can create this Builder. Callers receive one that already holds the required
     * displayName.
     */
    class Builder internal constructor(private val displayName: String) {

        private var description: String? = null
        /**
         * isPublic starts as false, so a community is private unless isPublic(true) is called. The
         * other fields start null, meaning unset.
         */
        private var isPublic: Boolean? = false
        private var categoryIds: List<String>? = null
        private var metadata: JsonObject? = null
        private var userIds: List<String>? = null
        /**
         * Only the image's fileId is kept, so avatar() stores no other image data.
         */
        private var avatarFileId: String? = null
        /**
         * Both isPostReviewEnabled() and postSettings() write this field, so whichever is called
         * last wins.
         */
        private var needApprovalOnPostCreation: Boolean? = null
        private var onlyAdminCanPost: Boolean? = null

        /**
         * Set a description of a Community that will be created
         *
         * @param description as a String value
         *
         * @return the same Builder instance for further configuration
         */
        fun description(description: String) = apply { this.description = description }

        /**
         * Set community privacy is public or not
         *
         * @param isPublic True or False, True is public
         *
         * @return the same Builder instance for further configuration
         */
        fun isPublic(isPublic: Boolean) = apply { this.isPublic = isPublic }

        /**
         * Set categoryIds of a Community that will be created
         *
         * @param categoryIds as a List of String value
         *
         * @return the same Builder instance for further configuration
         */
        fun categoryIds(categoryIds: List<String>) = apply { this.categoryIds = categoryIds }

        /**
         * Set a metadata of a Community that will be created
         *
         * @param metadata as a [JsonObject]
         *
         * @return the same Builder instance for further configuration
         */
        fun metadata(metadata: JsonObject) = apply { this.metadata = metadata }

        /**
         * Set userIds of a Community that will be created
         *
         * @param userIds as a List of [String]
         *
         * @return the same Builder instance for further configuration
         */
        fun userIds(userIds: List<String>) = apply { this.userIds = userIds }

        /**
         * Set avatar of a Community that will be created
         *
         * @param avatar as a [AmityImage]
         *
         * @return the same Builder instance for further configuration
         */
        fun avatar(avatar: AmityImage) =
            apply { this.avatarFileId = avatar.getFileId() }

        /**
         * Set community approval on post creation
         *
         * @param isPostReviewEnabled as a [Boolean] value
         *
         * @return the same Builder instance for further configuration
         */
        @Deprecated("Use postSettings() instead")
        fun isPostReviewEnabled(isPostReviewEnabled: Boolean) =
            apply { this.needApprovalOnPostCreation = isPostReviewEnabled }

        /**
         * Set community post settings
         *
         * @param postSettings as a [AmityCommunityPostSettings] value
         *
         * @return the same Builder instance for further configuration
         */
        fun postSettings(postSettings: AmityCommunityPostSettings) =
            apply {
                // postSettings() sets both post fields together. A later isPostReviewEnabled()
                // call changes only the approval flag.
                this.needApprovalOnPostCreation = postSettings.isPostReviewEnabled
                this.onlyAdminCanPost = postSettings.onlyAdminCanPost
            }

        /**
         * Create [AmityCommunityCreator] with [displayName]
         *
         * @return [AmityCommunityCreator]
         *
         */
        fun build(): AmityCommunityCreator {
            // Arguments are positional and must follow the creator constructor's order. Build()
            // can be called more than once and returns a new creator each time, using the
            // builder's current values.
            return AmityCommunityCreator(
                this.displayName,
                this.description,
                this.isPublic,
                this.categoryIds,
                this.metadata,
                this.userIds,
                this.avatarFileId,
                this.needApprovalOnPostCreation,
                this.onlyAdminCanPost,
            )
        }
    }
}
