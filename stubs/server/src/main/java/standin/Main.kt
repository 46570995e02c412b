// Part of the stand-in back end used for tests and local runs: starts it from the command line.
package standin

import java.util.concurrent.CountDownLatch
import kotlin.system.exitProcess

/** `--port N` (0 or absent: a free port) and `--api-key KEY` (repeatable, at least one). Runs until killed. */
fun main(args: Array<String>) {
    var port = 0
    val apiKeys = linkedSetOf<String>()
    var i = 0
    while (i < args.size) {
        val value = args.getOrNull(i + 1)
        when {
            args[i] == "--port" && value?.toIntOrNull() != null -> port = value.toInt()
            args[i] == "--api-key" && !value.isNullOrBlank() -> apiKeys += value
            else -> usage("unknown or incomplete argument: ${args[i]}")
        }
        i += 2
    }
    if (apiKeys.isEmpty()) usage("at least one --api-key is needed")
    val server = StandInServer().start(port, apiKeys)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("stand-in back end listening on ${server.url} (api keys: ${apiKeys.joinToString()})")
    CountDownLatch(1).await()
}

private fun usage(problem: String): Nothing {
    System.err.println("$problem\nusage: standin.MainKt [--port N] --api-key KEY [--api-key KEY ...]")
    exitProcess(2)
}
