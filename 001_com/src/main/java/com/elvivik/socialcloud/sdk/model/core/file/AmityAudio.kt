package com.elvivik.socialcloud.sdk.model.core.file

import kotlinx.parcelize.Parcelize

/**
 * An uploaded audio clip.
 */
@Parcelize
class AmityAudio(private val file: AmityRawFile) : AmityFileInfo(file), AmityAttachment
