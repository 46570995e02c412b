/*
 * Two logout stages: idle, or a logout under way.
 */
package com.elvivik.socialcloud.sdk.core

enum class LogoutProcessState {
    IDLE,
    LOGGING_OUT
}
