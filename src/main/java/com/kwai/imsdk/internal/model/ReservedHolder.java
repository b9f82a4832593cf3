/*
 * Empty final class with no fields, methods or declared constructor.
 */
package com.kwai.imsdk.internal.model;

public final class ReservedHolder {}
