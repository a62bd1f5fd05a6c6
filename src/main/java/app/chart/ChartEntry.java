/*
 * Pairs a chart's difficulty with its meter text; both are fixed at construction and only the
 * difficulty has a getter.
 */
package app.chart;

/**
 * One chart a song offers: its difficulty and its meter as the file gives it.
 */
public class ChartEntry {
    private final ChartMode mode;
    private final String meter;

    public ChartEntry(ChartMode mode, String meter) {
        this.mode = mode;
        this.meter = meter;
    }

    public ChartMode getMode() {
        return mode;
    }
}
