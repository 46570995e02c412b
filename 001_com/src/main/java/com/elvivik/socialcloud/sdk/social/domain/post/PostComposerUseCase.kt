/*
 * Builds a new post with copy and then sets myReactions on that copy, so this code never changes
 * the post passed in. Children run through execute again, so composition walks down the whole
 * child tree. Each data kind that names a file, video, poll or stream looks it up; any other kind
 * passes through as is.
 */
package com.elvivik.socialcloud.sdk.social.domain.post

import com.elvivik.socialcloud.sdk.video.domain.stream.GetStreamByIdsUseCase
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.domain.reaction.MyReactionsGetUseCase
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.poll.PollRepository
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository

/**
 * Fills a post with what is stored of its creator, its child posts (composed the same way) and the
 * files or poll its data names.
 */
class PostComposerUseCase {

    /**
     * Children are read in one getPostsNow call. Each child then gets its own creator, data,
     * children and reactions.
     */
    fun execute(post: AmityPost): AmityPost = post.copy(
        creator = UserRepository().getUser(post.getCreatorId()),
        data = composeData(post.getData()),
        children = PostRepository().getPostsNow(post.getChildPostIds()).map(::execute),
    ).apply { myReactions = MyReactionsGetUseCase().execute(AmityReactionReferenceType.POST, getPostId()) }

    /**
     * A missing file, video file id, video or poll leaves that field null instead of failing. A
     * live stream takes the first result of a one-id lookup, or null.
     */
    private fun composeData(data: AmityPost.Data): AmityPost.Data = when (data) {
        is AmityPost.Data.IMAGE -> data.copy(image = rawFile(data.fileId)?.let(::AmityImage))
        is AmityPost.Data.FILE -> data.copy(file = rawFile(data.fileId)?.let(::AmityFile))
        is AmityPost.Data.VIDEO -> data.copy(video = data.videoFileId?.let(FileRepository()::getVideo))
        is AmityPost.Data.POLL -> data.copy(poll = PollRepository().getPollNow(data.pollId))
        is AmityPost.Data.LIVE_STREAM -> data.copy(stream = GetStreamByIdsUseCase().execute(listOf(data.streamId)).firstOrNull())
        else -> data
    }

    /**
     * Maps the stored file row to a raw file, or gives null when no file with that id is stored.
     */
    private fun rawFile(fileId: String) = FileLocalDataStore().getFile(fileId)?.let(RawFileModelMapper()::map)
}
