package com.elvivik.socialcloud.sdk.model.chat.message

import android.net.Uri

/**
 * The file of an attachment message: one already uploaded, by its id, or one to upload from a uri.
 */
sealed class AmityMessageAttachment {
    data class FILE_ID(val fileId: String) : AmityMessageAttachment()
    data class URL(val uri: Uri) : AmityMessageAttachment()
}
