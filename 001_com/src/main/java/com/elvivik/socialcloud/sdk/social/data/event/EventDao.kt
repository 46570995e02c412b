/*
 * Room access to the event table: reactive and blocking lookups by id, a filtered probe for the
 * newest matching event, and deletes. Each abstract ...Impl method holds the SQL, and a plain
 * wrapper exposes it to callers. The latest-event probe leaves out ids already recorded in
 * amity_paging_id for one query. notifyChanges rewrites a row onto itself so that Room observers
 * of the table re-query.
 */
package com.elvivik.socialcloud.sdk.social.data.event

import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity
import com.syvavia.ekosdk.internal.data.dao.EkoObjectDao
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

@Dao
abstract class EventDao : EkoObjectDao<EventEntity>() {

    /**
     * A Flowable of a single entity emits nothing while no row matches. After that, Room re-runs
     * the query and emits again on every change to the event table.
     */
    @Query("SELECT * FROM event WHERE eventId = :eventId LIMIT 1")
    abstract fun getEventImpl(eventId: String): Flowable<EventEntity>

    fun getEvent(eventId: String): Flowable<EventEntity> = getEventImpl(eventId)

    /**
     * In list form, a missing event gives an empty list instead of silence, so a deletion can be
     * seen.
     */
    @Query("SELECT * FROM event WHERE eventId = :eventId")
    abstract fun observeEventImpl(eventId: String): Flowable<List<EventEntity>>

    fun observeEvent(eventId: String): Flowable<List<EventEntity>> = observeEventImpl(eventId)

    /**
     * Blocking read that returns null when the event is absent. It must run off the main thread,
     * because Room rejects main-thread queries by default.
     */
    @Query("SELECT * FROM event WHERE eventId = :eventId LIMIT 1")
    abstract fun getByIdNowImpl(eventId: String): EventEntity?

    fun getByIdNow(eventId: String): EventEntity? = getByIdNowImpl(eventId)

    /**
     * Ids that are not stored are simply missing from the result. Rows are not returned in the
     * order of the argument list.
     */
    @Query("SELECT * FROM event WHERE eventId IN (:eventIds)")
    abstract fun getByIdsNowImpl(eventIds: List<String>): List<EventEntity>

    fun getByIdsNow(eventIds: List<String>): List<EventEntity> = getByIdsNowImpl(eventIds)

    /**
     * A flag of 0 switches its filter off. Only one CASE yields values, so sortBy 'startTime' with
     * orderBy 'desc' orders by startTime descending, and LIMIT 1 keeps the event that starts
     * latest. Any other sort or order pair leaves every CASE null, and the row picked is then
     * unspecified.
     */
    @Query(
        "SELECT * FROM event WHERE (:isFilterByOriginType = 0 OR originType = :originType)" +
            " AND (:isFilterByOriginId = 0 OR originId = :originId)" +
            " AND (:isFilterByUserId = 0 OR userId = :userId)" +
            " AND (:isFilterByStatus = 0 OR status = :status)" +
            " AND (:isFilterByType = 0 OR type = :type)" +
            " AND updatedAt > :now" +
            " AND eventId NOT IN (SELECT id FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce)" +
            " ORDER BY CASE WHEN :sortBy = 'startTime' AND :orderBy = 'asc' THEN startTime END ASC," +
            " CASE WHEN :sortBy = 'startTime' AND :orderBy = 'desc' THEN startTime END DESC," +
            " CASE WHEN :sortBy = 'createdAt' AND :orderBy = 'asc' THEN createdAt END ASC," +
            " CASE WHEN :sortBy = 'createdAt' AND :orderBy = 'desc' THEN createdAt END DESC LIMIT 1"
    )
    /**
     * getLatestEvent sets each isFilterBy flag from whether its value is non-null. It binds now
     * once when the Flowable is built, so re-runs still admit only events updated after that
     * moment.
     */
    abstract fun getLatestEventImpl(
        isFilterByOriginType: Boolean, originType: String?,
        isFilterByOriginId: Boolean, originId: String?,
        isFilterByUserId: Boolean, userId: String?,
        isFilterByStatus: Boolean, status: String?,
        isFilterByType: Boolean, type: String?,
        hash: Int, nonce: Int, now: DateTime, sortBy: String?, orderBy: String?
    ): Flowable<EventEntity>

    /**
     * The event changed after now that matches the given filters (a null filter matches all) and
     * is not yet in the pages of the query of [hash] and [nonce].
     */
    fun getLatestEvent(
        originType: String?, originId: String?, userId: String?, status: String?, type: String?,
        hash: Int, nonce: Int, sortBy: String, orderBy: String
    ): Flowable<EventEntity> = getLatestEventImpl(
        originType != null, originType, originId != null, originId, userId != null, userId,
        status != null, status, type != null, type, hash, nonce, DateTime.now(), sortBy, orderBy
    )

    /**
     * Removes every cached event.
     */
    @Query("DELETE FROM event")
    abstract override fun deleteAll()

    /**
     * Returns how many rows were removed, which is 0 when the id was not stored.
     */
    @Query("DELETE FROM event WHERE eventId = :eventId")
    abstract fun deleteByIdImpl(eventId: String): Int

    fun deleteById(eventId: String): Int = deleteByIdImpl(eventId)

    /**
     * Room counts this self-assignment as a write to the event table, so every query observing the
     * table re-runs and re-emits. When no row has the id, nothing is written.
     */
    @Query("UPDATE event SET eventId = :eventId WHERE eventId = :eventId")
    abstract fun notifyChanges(eventId: String)
}
