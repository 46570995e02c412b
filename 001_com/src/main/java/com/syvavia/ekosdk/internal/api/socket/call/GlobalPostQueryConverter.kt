/*
 * Turns a socket response into a post query DTO and, before returning it, updates the locally
 * stored global post list. The steps run in order. A first page clears the stored entries. New
 * ranks then continue after the highest existing rank. Last, the posts and users go to the mapper.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.mapper.EkoPostAndUserMapper
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.GlobalPostEntity

class GlobalPostQueryConverter : ResponseConverter<EkoPostQueryDto> {

    override fun convert(response: SocketResponse): EkoPostQueryDto {
        return response.getData(EkoPostQueryDto::class.java).also {
            invalidateCache(it)
            assignRank(it)
            EkoPostAndUserMapper.MAPPER.map(it)
        }
    }

    private fun invalidateCache(queryDto: EkoPostQueryDto) {
        queryDto.paging.apply {
            // No previous cursor marks a first page, so the old global entries are deleted before
            // ranks are assigned.
            if (previous == null) {
                UserDatabase.get().globalPostDao().deleteAll()
            }
        }
    }

    private fun assignRank(queryDto: EkoPostQueryDto) {
        // insert post and assign page_number and sort_rank
        val globalPostDao = UserDatabase.get().globalPostDao()
        // Ranks continue from the stored maximum. If it is 10 and three posts arrive, they get 11,
        // 12 and 13 in response order.
        var highestRank = globalPostDao.getHighestRank()

        queryDto.posts.map { post ->
            highestRank++
            GlobalPostEntity().apply {
                postId = post.postId
                // Every entry is tagged page 1, whichever page was fetched.
                pageNumber = 1
                rank = highestRank
            }
        }.let {
            globalPostDao.insert(it)
        }
    }
}
