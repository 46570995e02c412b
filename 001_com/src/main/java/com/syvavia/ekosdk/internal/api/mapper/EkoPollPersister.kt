/*
 * Writes poll DTOs into the user database's poll table through the shared object-persisting
 * routine.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.syvavia.ekosdk.internal.api.dto.EkoPollDto
import com.syvavia.ekosdk.internal.data.UserDatabase

class EkoPollPersister: EkoObjectPersister() {

    companion object {
        fun persist(dtoList: List<EkoPollDto>) {
            val userDatabase = UserDatabase.get()
            // All polls in the list are written within a single database transaction.
            userDatabase.runInTransaction {
                persistChanges(dtoList, EkoPollMapper(), userDatabase.pollDao())
            }
        }
    }
}
