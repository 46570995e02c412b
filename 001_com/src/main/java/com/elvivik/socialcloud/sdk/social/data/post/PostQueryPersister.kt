package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.elvivik.socialcloud.sdk.video.data.stream.StreamQueryPersister
import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.poll.PollRepository
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import io.reactivex.rxjava3.core.Completable

/**
 * Stores streams, polls, files, users and then posts with their child posts, so that a post is observed only
 * once what it refers to is stored.
 */
internal class PostQueryPersister : QueryPersister<EkoPostQueryDto>() {

    override fun persist(dto: EkoPostQueryDto): Completable =
        StreamQueryPersister().persist(EkoStreamListDto(dto.streams)).andThen(PollRepository().savePolls(dto.polls)).andThen(persist(dto.files, dto.users, dto.posts + dto.children, dto.comments))

    internal fun persist(files: List<EkoFileDto>, users: List<EkoUserDto>, posts: List<EkoPostDto>, comments: List<EkoCommentDto>): Completable =
        FileLocalDataStore().saveFiles(FileEntityMapper().map(files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(users)))
            .andThen(PostLocalDataStore().savePosts(posts, comments))
}

/**
 * Stores a page of the personalised feed: its files, users, posts and child posts.
 */
class ForYouFeedPersister : QueryPersister<com.syvavia.ekosdk.internal.api.dto.ForYouFeedResponseDto>() {

    override fun persist(dto: com.syvavia.ekosdk.internal.api.dto.ForYouFeedResponseDto): Completable =
        PostQueryPersister().persist(dto.files, dto.users, dto.posts + dto.postChildren, emptyList())
}
