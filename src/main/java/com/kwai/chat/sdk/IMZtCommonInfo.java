package com.kwai.chat.sdk;

/**
 * The IM SDK's part of the common info the link reports with its requests.
 */
public class IMZtCommonInfo {
}
