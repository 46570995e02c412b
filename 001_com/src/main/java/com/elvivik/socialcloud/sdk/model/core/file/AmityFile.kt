package com.elvivik.socialcloud.sdk.model.core.file

import kotlinx.parcelize.Parcelize

/**
 * An uploaded file of any kind.
 */
@Parcelize
class AmityFile(private val file: AmityRawFile) : AmityFileInfo(file), AmityAttachment
