/*
 * Video upload constants: endpoint path, multipart field name, two-hour duration limit in
 * milliseconds, and byte-size limit.
 */
@file:JvmName("AmityVideoUploadServiceKt")

package com.elvivik.socialcloud.sdk.core.file

import org.joda.time.Duration

internal const val UPLOAD_VIDEO_PATH = "api/v4/videos"
internal const val MULTIPART_DATA_KEY = "files"
internal val MAX_DURATION = Duration.standardHours(2).millis
internal const val  MAX_SIZE = 1000000000
