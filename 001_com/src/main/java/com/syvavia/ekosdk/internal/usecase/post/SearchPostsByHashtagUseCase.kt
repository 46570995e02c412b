package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagingData
import androidx.paging.map

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostComposerUseCase

import io.reactivex.rxjava3.core.Flowable

import java.util.concurrent.Executors

class SearchPostsByHashtagUseCase {
    private companion object {
        private val composeExecutor = Executors.newSingleThreadExecutor()
    }

    fun execute(hashtags: List<String>, dataTypes: List<AmityPost.DataType>): Flowable<PagingData<AmityPost>> {
        return PostRepository()
            .searchPosts(hashtags, dataTypes)
            .map {
                // Every emitted PagingData is mapped on a shared single-thread executor, so
                // each post is composed off the collecting thread, one at a time.
                it.map(composeExecutor) {
                    PostComposerUseCase().execute(it)
                }
            }
    }
}
