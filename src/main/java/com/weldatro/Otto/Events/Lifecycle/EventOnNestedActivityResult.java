package com.weldatro.Otto.Events.Lifecycle;

/**
 * An event carrying the result of a nested activity
 */
public class EventOnNestedActivityResult {
    /**
     * Stored as given; the constructor performs no null check on data.
     */
    DataResult data;

    public EventOnNestedActivityResult(DataResult data) {
        this.data = data;
    }

    public DataResult getData() {
        return data;
    }
}
