/*
 * Fills in a stream entity's thumbnail file and user by looking up its stored ids in the local
 * database. The worker-thread annotation marks that these lookups must not run on the main thread.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import androidx.annotation.WorkerThread
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity

class StreamRepositoryHelper {


    @WorkerThread
    fun attachDataToEntity(entity: EkoStreamEntity): EkoStreamEntity {
        // A null id or a missing row leaves that field unset, and the same instance is returned.
        entity.thumbnailFileId?.let { thumbNailId ->
            UserDatabase.get().fileDao().getByIdNow(thumbNailId)?.let { fileEntity ->
                entity.setThumbnailFile(fileEntity)
            }
        }

        entity.userId?.let { userId ->
            UserDatabase.get().userDao().getByIdNow(userId)?.let { userEntity ->
                entity.setUser(userEntity)
            }
        }
        return entity
    }
}
