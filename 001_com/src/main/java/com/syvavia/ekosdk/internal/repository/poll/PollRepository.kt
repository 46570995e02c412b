/*
 * Runs poll operations for the SDK. Creating, closing, deleting and voting each send one socket
 * request through EkoSocket, and reading watches the local poll table instead. Only creation
 * returns data from the response, namely the new poll's id; the other writes keep nothing but
 * success or failure.
 */
package com.syvavia.ekosdk.internal.repository.poll

import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.PollDeleteConverter
import com.syvavia.ekosdk.internal.api.socket.call.PollQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.PollCreateRequest
import com.syvavia.ekosdk.internal.api.socket.request.PollDeleteRequest
import com.syvavia.ekosdk.internal.api.socket.request.PollUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.PollVoteRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.repository.poll.helper.PollRepositoryHelper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

class PollRepository : EkoObjectRepository() {

    /**
     * The question, answer type and closedIn are passed through unchanged, and only the answers
     * are reshaped into a JSON array of dataType/data objects.
     */
    fun createPoll(question: String, answers: List<AmityPollAnswer.Data>, answerType: String, closedIn: Long): Single<String> {
        val body = JsonArray()
        // only text answers are serialized into the request
        answers.forEach {
            when (it) {
                is AmityPollAnswer.Data.TEXT -> {
                    body.add(JsonObject().apply {
                        addProperty("dataType", it.apiKey)
                        addProperty("data", it.data)
                    })
                }
            }
        }


        val ekoCall = Call.create(PollCreateRequest(question, body, answerType, closedIn), PollQueryConverter())
        // Takes the id of the first poll in the converted response; if the response holds no
        // polls, the index access throws and the Single fails.
        return EkoSocket.call(ekoCall)
                .map { it.polls[0].pollId }
    }

    fun getPoll(pollId: String): Flowable<AmityPoll> {
        val pollDao = UserDatabase.get().pollDao()
        // Each entity the DAO stream emits is converted to the public model, so how often values
        // arrive depends on the DAO.
        return pollDao.getPoll(pollId)
                .map(PollRepositoryHelper()::mapToExternalModel)
    }

    fun closePoll(pollId: String): Completable {
        // Closing a poll is an update request with only its status set to the closed key.
        val request = PollUpdateRequest(pollId).apply {
            status = AmityPoll.Status.CLOSED.apiKey
        }

        // ignoreElement drops the converted result, so the Completable only reports whether the
        // call succeeded.
        return EkoSocket.call(Call.create(request, PollQueryConverter()))
                .ignoreElement()
    }

    fun deletePoll(pollId: String): Completable {
        val request = PollDeleteRequest(pollId)
        // Unlike the other calls, the delete converter is given the poll id.
        return EkoSocket.call(Call.create(request, PollDeleteConverter(pollId)))
                .ignoreElement()

    }

    fun vote(pollId: String, answerIds: List<String>): Completable {
        // The answer ids are sent as given, with no check for duplicates or emptiness.
        val request = PollVoteRequest(pollId, answerIds)
        return EkoSocket.call(Call.create(request, PollQueryConverter()))
                .ignoreElement()
    }


}
