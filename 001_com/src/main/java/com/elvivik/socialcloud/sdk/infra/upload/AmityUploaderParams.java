package com.elvivik.socialcloud.sdk.infra.upload;

import java.util.Map;

/**
 * The form fields and headers an upload sends; Kotlin services read them as uploadParams and
 * uploadHeaders.
 */
public interface AmityUploaderParams {

    Map<String, ?> getUploadParams();

    Map<String, ?> getUploadHeaders();
}
