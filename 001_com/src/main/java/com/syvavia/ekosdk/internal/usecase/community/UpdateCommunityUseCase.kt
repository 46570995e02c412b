/*
 * Updates an existing community. It forwards the id and any new field values to the repository,
 * then composes the updated record the repository returns.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

internal class UpdateCommunityUseCase {

    fun execute(
        communityId: String,
        displayName: String?,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        onlyAdminCanPost: Boolean?
    ): Single<AmityCommunity> {
        // Unlike creation, nothing is checked here, not even communityId. All arguments reach the
        // repository as received, and null fields are passed as null. The composer runs only on a
        // successful result, and errors pass through the Single untouched.
        return CommunityRepository()
            .updateCommunity(
                communityId,
                displayName,
                description,
                categoryIds,
                isPublic,
                metadata,
                avatarFileId,
                needApprovalOnPostCreation,
                onlyAdminCanPost
            )
            .map { CommunityComposerUseCase().execute(it) }
    }
}
