/*
 * Calls the poll endpoints and keeps the local poll table in step with their answers. Each write
 * sends its request through PollApi, then passes the response to PostQueryPersister, so the stored
 * data changes only after the server has answered. Reads go to the poll DAO and are turned into
 * AmityPoll by PollRepositoryHelper. Deletion is the exception: its response is ignored and the
 * stored row is flagged instead.
 */
package com.elvivik.socialcloud.sdk.social.data.poll

import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoPollDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.PollEntity
import com.syvavia.ekosdk.internal.repository.poll.helper.PollRepositoryHelper
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit service for polls; each call answers with the polls it concerns.
 */
internal interface PollApi {
    /**
     * The response's polls list holds the created poll, and createPoll reads its id from there.
     */
    @POST("api/v3/polls")
    fun createPoll(@Body request: PollCreateRequest): Single<EkoPostQueryDto>

    @GET("api/v3/polls/{pollId}")
    fun getPoll(@Path("pollId") pollId: String): Single<EkoPostQueryDto>

    /**
     * The poll id is sent both in the path and in the request body.
     */
    @POST("api/v3/polls/{pollId}/votes")
    fun vote(@Path("pollId") pollId: String, @Body request: PollVoteRequest): Single<EkoPostQueryDto>

    @PUT("api/v3/polls/{pollId}")
    fun updatePoll(@Path("pollId") pollId: String, @Body request: PollUpdateRequest): Single<EkoPostQueryDto>

    /**
     * Answers with a bare JSON object that the repository never reads.
     */
    @DELETE("api/v3/polls/{pollId}")
    fun deletePoll(@Path("pollId") pollId: String): Single<JsonObject>
}

/**
 * SerializedName fixes the JSON names, so renaming a property does not change what is sent.
 */
internal data class PollCreateRequest(
    @SerializedName("question") val question: String,
    @SerializedName("answers") val answers: List<PollAnswerRequest>,
    @SerializedName("answerType") val answerType: String,
    @SerializedName("closedIn") val closedIn: Long?,
)

/**
 * dataType carries the answer's apiKey and data carries its text.
 */
internal data class PollAnswerRequest(@SerializedName("dataType") val dataType: String, @SerializedName("data") val data: String)

internal data class PollVoteRequest(@SerializedName("pollId") val pollId: String, @SerializedName("answerIds") val answerIds: List<String>)

/**
 * closePoll sends the CLOSED status key here.
 */
internal data class PollUpdateRequest(@SerializedName("status") val status: String)

/**
 * Polls: server calls whose answers are stored before the poll is read back from the poll table.
 */
internal class PollRepository {

    /**
     * Gets the PollApi service from the shared client and then runs the request, so nothing is
     * sent before subscription.
     */
    private fun <T : Any> call(request: (PollApi) -> Single<T>): Single<T> = AmityHttpClient.get(PollApi::class).flatMap(request)

    /**
     * Every poll call returns a post-query DTO, so all of them are stored through the post
     * persister.
     */
    private fun persist(dto: EkoPostQueryDto): Completable = PostQueryPersister().persist(dto)

    /**
     * Creates the poll and gives its id once it is stored; [closedIn] is in milliseconds.
     */
    fun createPoll(question: String, answers: List<AmityPollAnswer.Data>, answerType: String, closedIn: Long?): Single<String> {
        // Example: text answers "Yes" and "No" become two PollAnswerRequest entries, each with the
        // answer's apiKey as dataType and its text as data.
        val request = PollCreateRequest(question, answers.map { PollAnswerRequest(it.apiKey, (it as AmityPollAnswer.Data.TEXT).data) }, answerType, closedIn)
        // The id is emitted only after persisting completes. A response with no polls makes
        // first() throw, which fails the Single.
        return call { it.createPoll(request) }.flatMap { dto -> persist(dto).toSingleDefault(dto.polls.first().pollId) }
    }

    /**
     * Completes once the fetched response is stored.
     */
    fun fetchPoll(pollId: String): Completable = call { it.getPoll(pollId) }.flatMapCompletable(::persist)

    /**
     * pollDao gives an RxJava 2 Flowable, which is bridged to RxJava 3, and each emission is
     * mapped to the public model.
     */
    fun observePoll(pollId: String): Flowable<AmityPoll> =
        RxJavaBridge.toV3Flowable(UserDatabase.get().pollDao().getPoll(pollId)).map(PollRepositoryHelper()::mapToExternalModel)

    /**
     * Blocking read that returns null when the poll is not stored.
     */
    fun getPollNow(pollId: String): AmityPoll? = UserDatabase.get().pollDao().getByIdNow(pollId)?.let(PollRepositoryHelper()::mapToExternalModel)

    /**
     * The stored poll is updated from the server's response, not changed locally.
     */
    fun vote(pollId: String, answerIds: List<String>): Completable =
        call { it.vote(pollId, PollVoteRequest(pollId, answerIds)) }.flatMapCompletable(::persist)

    /**
     * Closing a poll is a status update to the CLOSED key.
     */
    fun closePoll(pollId: String): Completable =
        call { it.updatePoll(pollId, PollUpdateRequest(AmityPoll.Status.CLOSED.apiKey)) }.flatMapCompletable(::persist)

    /**
     * The stored poll is marked deleted once the server has deleted it.
     */
    fun deletePoll(pollId: String): Completable = call { it.deletePoll(pollId) }.ignoreElement().andThen(Completable.fromAction {
        // Runs only after the DELETE succeeds, because ignoreElement passes errors on and andThen
        // then skips this step. The row is flagged instead of removed. A poll that was never
        // stored leaves nothing to do.
        val dao = UserDatabase.get().pollDao()
        dao.getByIdNow(pollId)?.let { dao.update(it.apply { isDeleted = true }) }
    })

    /** Stores the polls of a response. */
    fun savePolls(polls: List<EkoPollDto>): Completable = Completable.fromAction {
        // Runs on subscription and inserts one entity per DTO, copying fields as they come with no
        // defaults for missing values.
        UserDatabase.get().pollDao().insert(polls.map { dto ->
            PollEntity().apply {
                pollId = dto.pollId
                userId = dto.userId
                question = dto.question
                answers = dto.answers
                answerType = dto.answerType
                status = dto.status
                closedAt = dto.closedAt
                isDeleted = dto.isDeleted
                isVoted = dto.isVoted
                createdAt = dto.createdAt
                updatedAt = dto.updatedAt
            }
        })
    }
}
