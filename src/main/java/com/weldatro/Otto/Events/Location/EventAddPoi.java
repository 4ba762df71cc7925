/*
 * Carries a DataPoi reference, and setPoi can replace it after construction, so the held value can
 * change.
 */
package com.weldatro.Otto.Events.Location;

public class EventAddPoi {
    DataPoi poi;

    public EventAddPoi(DataPoi poi){
        this.poi = poi;
    }

    public DataPoi getDataPoi(){
        return poi;
    }

    public void setPoi(DataPoi poi) {
        this.poi = poi;
    }
}
