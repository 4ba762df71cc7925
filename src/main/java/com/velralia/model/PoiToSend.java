package com.velralia.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Rows of the poiToSend table, keyed by an int id.
 */
@DatabaseTable(tableName = "poiToSend")
public class PoiToSend implements Serializable {

    private final String TAG = getClass().getSimpleName();

    /**
     * The constructor leaves id at 0; callers assign it with setId.
     */
    @Expose
    @DatabaseField(id = true)
    private int id;

    @Expose
    @DatabaseField
    private long workoutId;

    @Expose
    @DatabaseField
    private String poiId;

    @Expose
    @DatabaseField
    private long timerId;

    /**
     * The full Poi is stored serialized, alongside its separate poiId string.
     */
    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Poi poi;

    public PoiToSend() {
    }

    public PoiToSend(long workoutId, String poiId, long timerId, Poi poi) {
        this.workoutId = workoutId;
        this.poiId = poiId;
        this.timerId = timerId;
        this.poi = poi;

        // Logs every constructor argument, with poi printed through its toString.
        Log.d(TAG, "workoutId: " + workoutId + "  poiId: " + poiId + " timerId: " + timerId + " poi: " + poi);

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public long getTimerId() {
        return timerId;
    }

    public void setTimerId(long timerId) {
        this.timerId = timerId;
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }
}
