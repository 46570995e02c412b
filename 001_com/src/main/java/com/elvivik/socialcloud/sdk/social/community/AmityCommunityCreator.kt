/*
 * Holds the settings for a new community. create() passes them to CreateCommunityUseCase and
 * returns a Single of the created community, converted with toV2. Only description is changed;
 * every other value is passed on as given.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.domain.community.CreateCommunityUseCase
import com.syvavia.core.utils.toV2
import com.google.gson.JsonObject
import io.reactivex.Single

class AmityCommunityCreator(private var displayName: String,
                            private var description: String?,
                            private var isPublic: Boolean?,
                            private var categoryIds: List<String>?,
                            private var metadata: JsonObject?,
                            private var userIds: List<String>?,
                            private var avatarFileId: String?,
                            private var needApprovalOnPostCreation: Boolean?,
                            private var onlyAdminCanPost: Boolean?
) {

    /**
     * An empty description becomes null. A null description stays null, and a blank one such as "
     * " is kept.
     */
    init {
        if(description?.isEmpty() == true){
            description = null
        }
    }

    fun create(): Single<AmityCommunity> {
        return createCommunity()
    }

    /**
     * The use case takes categoryIds before isPublic, the reverse of the constructor order. Each
     * call builds a new use case.
     */
    private fun createCommunity() = CreateCommunityUseCase().execute(displayName, description, categoryIds, isPublic, metadata, userIds, avatarFileId,
            needApprovalOnPostCreation, onlyAdminCanPost = onlyAdminCanPost, storySettings = null).toV2()

}
