/*
 * Builds a Paging flow of mapped models from a local PagingSource backed by a QueryStreamMediator.
 * Each source the pager creates is bound to the mediator before it is returned, so the mediator
 * can invalidate the current one. create turns the pager's PagingData stream into a Flowable and
 * maps every entity to a model with the ModelMapper.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.map
import androidx.paging.rxjava2.flowable

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator

import io.reactivex.Flowable

import java.util.concurrent.Executors

@ExperimentalPagingApi
internal class QueryStreamPagerCreator<Entity : Any, ResponseDto : Any, AmityModel : Any>(
    private val pagingConfig: PagingConfig,
    private val initialKey: Int? = null,
    private val queryStreamMediator: QueryStreamMediator<Entity, ResponseDto>,
    private val pagingSourceFactory: () -> PagingSource<Int, Entity>,
    private val modelMapper: ModelMapper<Entity, AmityModel>

) {
    private fun getPager(): Pager<Int, Entity> {
        return Pager(
            config = pagingConfig,
            initialKey = initialKey,
            remoteMediator = queryStreamMediator
        ) {
            pagingSourceFactory().also { source ->
                queryStreamMediator.bindPagingSource(source)
            }
        }
    }

    fun create(): Flowable<PagingData<AmityModel>> {
        val pager = getPager()
        return Flowable.defer<PagingData<AmityModel>> {
            val executor = Executors.newSingleThreadExecutor()
            // One single-thread executor is used per subscription for the item mapping of every
            // PagingData emission, and it is shut down when the subscription ends.
            pager.flowable.map { pagingData ->
                pagingData.map(executor) { modelMapper.map(it) }
            }.doFinally { executor.shutdown() }
        }
    }
}
