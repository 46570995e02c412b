/*
 * Creates a community and returns it in composed form. Only displayName is checked here. Every
 * other argument goes to the repository unchanged, and the one created record is then run through
 * the community composer.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

internal class CreateCommunityUseCase {

    fun execute(
        displayName: String,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        userIds: List<String>?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        onlyAdminCanPost: Boolean?
    ): Single<AmityCommunity> {
        // Only displayName is checked. Nullable arguments are forwarded as null with no checks of
        // their own here.
        EkoPreconditions.checkValidParameter(displayName, "displayName")
        // The composer runs only when creation succeeds. An error from the repository passes
        // through the Single untouched.
        return CommunityRepository()
            .createCommunity(
                displayName,
                description,
                categoryIds,
                isPublic,
                metadata,
                userIds,
                avatarFileId,
                needApprovalOnPostCreation,
                onlyAdminCanPost
            )
            .map { CommunityComposerUseCase().execute(it) }
    }
}
