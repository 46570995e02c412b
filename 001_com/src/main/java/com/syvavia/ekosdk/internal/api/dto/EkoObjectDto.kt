package com.syvavia.ekosdk.internal.api.dto

/**
 * Base of the JSON payload classes. It declares no fields, so every payload names its own keys.
 */
abstract class EkoObjectDto
