/*
 * Wraps a file's id, optional path and FileProperties as a parcelable AmityFileInfo.
 */
package com.elvivik.socialcloud.sdk.core

import co.amity.rxupload.FileProperties
import com.elvivik.socialcloud.sdk.core.file.AmityFileInfo
import com.syvavia.ekosdk.FilePropertiesParceler
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.WriteWith

/**
 * FilePropertiesParceler, not default Parcelize handling, writes fileProperties to the parcel.
 */
@Parcelize
class AmityFile(
    private val id: String,
    private val path: String?,
    @WriteWith<FilePropertiesParceler>
    private val fileProperties: FileProperties
) : AmityFileInfo(id, path, fileProperties)
