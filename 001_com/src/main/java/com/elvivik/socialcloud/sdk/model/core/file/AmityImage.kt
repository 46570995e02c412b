package com.elvivik.socialcloud.sdk.model.core.file

import kotlinx.parcelize.Parcelize

/**
 * An uploaded image.
 */
@Parcelize
class AmityImage(private val file: AmityRawFile) : AmityFileInfo(file), AmityAttachment
