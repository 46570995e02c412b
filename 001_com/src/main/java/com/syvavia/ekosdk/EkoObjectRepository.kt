package com.syvavia.ekosdk

/**
 * The base of the repositories that keep the back end's objects in the local database.
 */
open class EkoObjectRepository
