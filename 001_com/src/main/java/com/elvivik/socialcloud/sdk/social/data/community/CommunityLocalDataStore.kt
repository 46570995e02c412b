/*
 * Reads and writes communities, their categories and community memberships in the user database.
 * Server answers are written through saveCommunities and saveMemberships. Inside a transaction,
 * these compare each incoming row with the stored one, so an older answer does not overwrite a
 * newer row. Reads come in three forms: rows returned at once, Flowables that follow the table, or
 * a paging source for the community list.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.social.community.query.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.entity.social.category.CommunityCategoryEntity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityFilter
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommunityCategoryIdEntity
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

internal class CommunityLocalDataStore {

    /**
     * Is a getter, so each access calls UserDatabase.get() again rather than holding one instance.
     */
    private val database get() = UserDatabase.get()

    fun getCommunityById(communityId: String): CommunityEntity? = database.communityDao().getByIdNow(communityId)

    fun getCommunities(communityIds: List<String>): List<CommunityEntity> = database.communityDao().getByIdsNow(communityIds)

    fun observeCommunity(communityId: String): Flowable<CommunityEntity> = database.communityDao().observe(communityId)

    /**
     * An empty id list returns an empty list without running a query.
     */
    fun getCategories(categoryIds: List<String>): List<CommunityCategoryEntity> =
        if (categoryIds.isEmpty()) emptyList() else database.communityCategoryDao().getByIdsNow(categoryIds)

    /**
     * Saves the communities with the categories each one lists; a stored copy that is newer (an
     * event that came in while an older answer was on its way) stays.
     */
    fun saveCommunities(communities: List<CommunityEntity>) {
        if (communities.isEmpty()) return
        database.runInTransaction {
            // The lookup and the writes below share one transaction, so no other write can land
            // between the isNewerThan check and the insert.
            val stored = database.communityDao().getByIdsNow(communities.map { it.communityId }).associateBy { it.communityId }
            // Keeps an incoming community unless its stored copy reports isNewerThan. A community
            // with no stored row passes, because null != true.
            val newer = communities.filter { stored[it.communityId]?.isNewerThan(it) != true }
            // Category links are replaced only for the communities that are kept, so a skipped
            // community keeps its stored links. For example, if incoming A has no newer stored
            // copy and B does, the links and row of A are written and B stays as stored.
            database.communityCategoryDao().replaceCommunityCategoryIds(
                newer.map { it.communityId },
                newer.flatMap { c -> c.categoryIds.map { CommunityCategoryIdEntity(c.communityId, it) } }
            )
            database.communityDao().insert(newer)
        }
    }

    fun saveCategories(categories: List<CommunityCategoryEntity>) {
        // An empty list skips the DAO call.
        if (categories.isNotEmpty()) database.communityCategoryDao().insert(categories)
    }

    /** A stored membership that is newer (a change made while an older answer was on its way) stays. */
    fun saveMemberships(memberships: List<CommunityMembershipEntity>) {
        if (memberships.isNotEmpty()) database.runInTransaction {
            val dao = database.communityMembershipDao()
            // Each membership is checked with its own lookup by communityId and userId. One with
            // no stored row is inserted.
            dao.insert(memberships.filter { dao.getByCommunityIdAndUserIdNow(it.communityId, it.userId)?.isNewerThan(it) != true })
        }
    }

    fun markDeleted(communityId: String) = database.communityDao().markDeleted(communityId)

    /**
     * Passes its arguments unchanged to the paging DAO. CommunityRepository calls this from its
     * localSource lambda.
     */
    fun getCommunityPagingSource(
        keyword: String,
        categoryId: String,
        filter: AmityCommunityFilter,
        sortOption: AmityCommunitySortOption,
        isDeleted: Boolean?
    ) = database.communityPagingDao().getCommunityPagingSource(keyword, categoryId, filter, sortOption, isDeleted)

    fun getLatestCommunity(
        categoryId: String,
        filter: AmityCommunityFilter,
        isDeleted: Boolean?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<CommunityEntity> = Flowable.defer {
        // Flowable.defer builds this query at each subscription, so DateTime.now() is the
        // subscribe time, not the time of the call. A blank categoryId becomes null. The filter
        // becomes a membership flag: ALL gives null, MEMBER gives true and NOT_MEMBER gives false.
        // The key creator's map is hashed with AmityPagingId.hash and passed along with the nonce.
        database.communityDao().getLatestCommunity(
            categoryId.ifBlank { null },
            when (filter) {
                AmityCommunityFilter.ALL -> null
                AmityCommunityFilter.MEMBER -> true
                AmityCommunityFilter.NOT_MEMBER -> false
            },
            isDeleted,
            AmityPagingId.hash(dynamicQueryStreamKeyCreator.toMap()),
            nonce,
            DateTime.now()
        )
    }
}
