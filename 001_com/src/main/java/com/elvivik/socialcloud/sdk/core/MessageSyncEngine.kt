/*
 * Turns a stored message into a send Completable and reports its end to the caller's
 * CompletableEmitter. Text and already uploaded files go straight to syncMessage. A local uri is
 * first marked UPLOADING, uploaded by data type, and each upload result is passed to
 * handleUploadResult. send runs the chain on the io scheduler, writes FAILED before passing on an
 * error, and ties the chain to the emitter's disposal.
 */
package com.elvivik.socialcloud.sdk.core

import android.content.Intent
import android.net.Uri
import com.elvivik.socialcloud.sdk.api.core.file.AmityFileRepository
import com.elvivik.socialcloud.sdk.chat.data.message.MessageLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessageAttachment
import com.elvivik.socialcloud.sdk.model.core.content.AmityContentFeedType
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.util.AppContext
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Sends messages stored here to the server: text at once, attachments once their file is uploaded.
 * A message that cannot be sent is left FAILED.
 */
internal object MessageSyncEngine {

    /**
     * Keeps read access to a document the app picked, so the upload can still read it later.
     */
    fun grantPersistableUriPermissionIfNeeded(uri: Uri) {
        // Only content uris can carry a persistable grant; file and other schemes are left as they
        // are.
        if (uri.scheme != "content") return
        // A failure, such as the SecurityException thrown when the picker offered no persistable
        // grant, is ignored and the upload still tries the uri.
        runCatching { AppContext.get().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    }

    fun sendText(message: EkoMessageEntity, emitter: CompletableEmitter) = send(message, emitter, sync(message, null))

    fun sendAttachment(message: EkoMessageEntity, emitter: CompletableEmitter, attachment: AmityMessageAttachment) {
        // FILE_ID names a file already on the server, so only the message is sent; URL uploads
        // first, and its upload results are handled one after another, in order.
        val sending = when (attachment) {
            is AmityMessageAttachment.FILE_ID -> sync(message, attachment.fileId)
            is AmityMessageAttachment.URL -> MessageLocalDataStore().updateMessageState(message.messageId, AmityMessage.State.UPLOADING)
                .andThen(upload(message, attachment.uri).concatMapCompletable { result ->
                    MessageRepository().handleUploadResult(
                        messageId = message.messageId,
                        subChannelId = message.subChannelId,
                        parentId = message.parentId,
                        type = message.dataType,
                        data = content(message),
                        tags = message.tags,
                        metadata = message.metadata,
                        mentionees = mentionees(message),
                        uploadResult = result
                    )
                })
        }
        send(message, emitter, sending)
    }

    /**
     * Image, audio and video have their own uploads; any other data type goes up as a plain file.
     */
    private fun upload(message: EkoMessageEntity, uri: Uri): Flowable<out AmityUploadResult<out AmityFileInfo>> =
        when (AmityMessage.DataType.enumOf(message.dataType)) {
            AmityMessage.DataType.IMAGE -> AmityFileRepository().uploadImage(uri)
            AmityMessage.DataType.AUDIO -> AmityFileRepository().uploadAudio(uri)
            AmityMessage.DataType.VIDEO -> AmityFileRepository().uploadVideo(uri, AmityContentFeedType.MESSAGE)
            else -> AmityFileRepository().uploadFile(uri)
        }

    private fun sync(message: EkoMessageEntity, fileId: String?): Completable = MessageRepository().syncMessage(
        messageId = message.messageId,
        subChannelId = message.subChannelId,
        parentId = message.parentId,
        type = message.dataType,
        data = content(message),
        tags = message.tags,
        fileId = fileId,
        metadata = message.metadata,
        mentionees = mentionees(message)
    )

    /**
     * The content to send, without the local uri of the file.
     */
    private fun content(message: EkoMessageEntity): JsonObject = (message.data ?: JsonObject()).deepCopy().apply { remove("fileUri") }

    /**
     * Null mentionees give an empty list; a null type becomes an empty string, and null user ids
     * an empty list.
     */
    private fun mentionees(message: EkoMessageEntity): List<AmityMentioneeTarget> =
        message.mentionees.orEmpty().map { AmityMentioneeTarget(it.type ?: "", it.userIds.orEmpty()) }

    private fun send(message: EkoMessageEntity, emitter: CompletableEmitter, sending: Completable) {
        // If writing FAILED itself fails, that error reaches the emitter in place of the send
        // error.
        val disposable = sending
            .onErrorResumeNext { error ->
                MessageLocalDataStore().updateMessageState(message.messageId, AmityMessage.State.FAILED)
                    .andThen(Completable.error(error))
            }
            .subscribeOn(Schedulers.io())
            .subscribe(emitter::onComplete, emitter::tryOnError)
        // tryOnError above drops an error once the emitter is disposed instead of passing it to
        // the global handler; disposing the emitter here disposes the send chain.
        emitter.setDisposable(disposable)
    }
}
