/*
 * Names the code that is running, for log tags and log messages.
 */
package com.syvavia.core.utils

/**
 * "Class.method" of the function that calls this, e.g. "AmityUploadService.parseErrorResponse";
 * the class is given by its simple name.
 */
fun getCurrentClassAndMethodNames(): String {
    val caller = Throwable().stackTrace.getOrNull(1) ?: return ""
    return "${caller.className.substringAfterLast('.')}.${caller.methodName}"
}
