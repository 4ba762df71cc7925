/*
 * Maps a row of the ORMLite states table, holding an integer primary key and a display name read
 * through getDispName.
 */
package com.velralia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "states")
public class State {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String disp_name;

    public int getId() {
        return id;
    }

    public String getDispName() {
        return disp_name;
    }
}
