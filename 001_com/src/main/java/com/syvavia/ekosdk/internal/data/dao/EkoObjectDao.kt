package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Transaction
import androidx.room.Update

/**
 * Base of the entity DAOs. An insert replaces the row with the same key; an update changes only
 * an existing row. Each subclass clears its own table in deleteAll.
 */
abstract class EkoObjectDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(obj: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(objects: List<T>)

    @Update
    abstract fun updateImpl(obj: T)

    @Delete
    abstract fun delete(obj: T)

    @Delete
    abstract fun delete(objects: List<T>)

    @Transaction
    open fun insert(obj: T) {
        insertImpl(obj)
    }

    @Transaction
    open fun insert(objects: List<T>) {
        insertImpl(objects)
    }

    @Transaction
    open fun update(obj: T) {
        updateImpl(obj)
    }

    /**
     * Stores the objects, each replacing any row with the same key.
     */
    fun save(objects: List<T>) {
        insert(objects)
    }

    abstract fun deleteAll()
}
