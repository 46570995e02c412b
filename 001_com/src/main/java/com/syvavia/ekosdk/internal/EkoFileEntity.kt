package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject
import com.google.gson.JsonObject

/**
 * A file as the server describes it (upload responses are read straight into this class, so the
 * field names are the server's), plus filePath, the local path of a file uploaded from here.
 */
@Entity(tableName = "file")
class EkoFileEntity : EkoObject() {

    @PrimaryKey
    lateinit var fileId: String

    var fileUrl: String? = null

    var type: String? = null

    var accessType: String? = null

    var altText: String? = null

    var attributes: JsonObject? = null

    var filePath: String? = null

    override fun getId(): String = fileId
}
