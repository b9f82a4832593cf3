package com.kwai.kanas.stats;

/**
 * Plain mutable holder for a location; its fields are public and unchecked.
 */
public final class ReportSummary {
    public String country;
    public String province;
    public String city;
    public String county;
    public String street;
    public double latitude;
    public double longitude;
}
