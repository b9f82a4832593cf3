package com.kwai.kanas.stats;

/**
 * Plain mutable holder for one report entry; its fields are public and unchecked.
 */
public final class ReportSummary {
    public String name;
    public String label;
    public String tag;
    public String summary;
    public String detail;
    public double startValue;
    public double endValue;
}
