package com.syvavia.ekosdk.internal.usecase.file

/**
 * File-private key; callers outside this file cannot reference it.
 */
private const val CLIP_FILE_ID_KEY = "clipFileId"
