package com.weldatro.Otto.Events.Lifecycle;

import android.content.Intent;

/**
 * The arguments of an onActivityResult call, relayed to nested fragments.
 */
public class DataResult {
    int requestCode;
    int resultCode;
    Intent data;

    public DataResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public Intent getData() {
        return data;
    }
}
