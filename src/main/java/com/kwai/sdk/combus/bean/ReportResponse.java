package com.kwai.sdk.combus.bean;

/**
 * Answer of the report and log-finish requests: only the common result.
 */
public class ReportResponse extends KwaiCommomResponse {
}
