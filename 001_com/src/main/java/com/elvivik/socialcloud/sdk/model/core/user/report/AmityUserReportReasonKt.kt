/*
 * Report reasons are plain strings; the alias adds no validation.
 */
package com.elvivik.socialcloud.sdk.model.core.user.report

typealias AmityUserReportReason = String
