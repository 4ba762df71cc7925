/*
 * Bus event carrying one heart-rate data object, returned unchanged by getData.
 */
package com.weldatro.Otto.Events.HeartRate;

import com.weldatro.Service.HeartRate.DataHeartRate;

public class EventHeartRateData {
    DataHeartRate mData;

    public EventHeartRateData(DataHeartRate data) {
        mData = data;
    }

    public DataHeartRate getData() {
        return mData;
    }
}
