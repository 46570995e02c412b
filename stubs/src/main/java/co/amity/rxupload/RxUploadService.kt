// Stand-in for the outside co.amity.rxupload library (not served by any registry): where uploads go,
// and the uploads that run, by upload id.
package co.amity.rxupload

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import okhttp3.Call
import okhttp3.OkHttpClient
import java.util.concurrent.ConcurrentHashMap

object RxUploadService {

    @Volatile
    internal var baseUrl: String = ""
    @Volatile
    internal var client: OkHttpClient = OkHttpClient()

    internal class Running {
        lateinit var call: Call
        val reports: BehaviorSubject<FileProperties> = BehaviorSubject.create()
        @Volatile var cancelled = false
    }

    internal val running = ConcurrentHashMap<String, Running>()

    /** Sends later uploads to paths under [baseUrl] through [client]. */
    fun setup(baseUrl: String, client: OkHttpClient) {
        this.baseUrl = baseUrl
        this.client = client
    }

    /** Stops the running upload of [uploadId]: its stream completes with no further report. */
    fun cancel(uploadId: String) {
        running[uploadId]?.let {
            it.cancelled = true
            it.call.cancel()
        }
    }

    /** The reports of the running upload of [uploadId], latest first; empty when none runs. */
    fun properties(uploadId: String): Flowable<FileProperties> =
        running[uploadId]?.reports?.toFlowable(BackpressureStrategy.LATEST) ?: Flowable.empty()
}
