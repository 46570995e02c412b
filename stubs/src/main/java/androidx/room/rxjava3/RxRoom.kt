// Stand-in for the outside androidx.room:room-rxjava3 library (not served by any registry): the
// RxRoom member that Room's generated DAOs call for RxJava 3 queries, handing on to room-rxjava2's
// RxRoom through com.github.akarnokd:rxjava3-bridge, and the marker class by which Room's compiler
// knows that the RxJava 3 artifact is present.
package androidx.room.rxjava3

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Flowable

class RxRoom private constructor() {

    companion object {
        /**
         * Runs [block] on the database's query executor when subscribed and again after every change
         * to [tableNames], emitting each non-null result; a null result (no row) emits nothing.
         */
        @JvmStatic
        fun <T : Any> createFlowable(
            db: RoomDatabase,
            inTransaction: Boolean,
            tableNames: Array<String>,
            block: (SQLiteConnection) -> T?
        ): Flowable<T> = RxJavaBridge.toV3Flowable(
            androidx.room.RxRoom.createFlowable(db, inTransaction, tableNames, block)
        )
    }
}

/** Its presence tells Room's compiler that DAOs may return RxJava 3 types. */
class Rx3RoomArtifactMarker private constructor()
