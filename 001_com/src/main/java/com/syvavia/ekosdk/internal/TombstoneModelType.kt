package com.syvavia.ekosdk.internal

/**
 * The kinds of objects whose live object ends with an error once the server says they are gone.
 */
enum class TombstoneModelType {
    MESSAGE,
    SUB_CHANNEL
}
