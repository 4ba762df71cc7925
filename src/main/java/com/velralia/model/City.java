/*
 * Maps a row of the cities table, with an integer key, a display name and the id of its state; it
 * offers getters only.
 */
package com.velralia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="cities")
public class City {

	/**
	 * With id=true, ORMLite uses this value as the primary key and does not generate it.
	 */
	@DatabaseField(id=true)
	private int id;
	
	@DatabaseField
	private String disp_name;
	
	@DatabaseField
	private int state_id;

	public int getId() {
		return id;
	}

	public String getDispName() {
		return disp_name;
	}

	public int getStateId() {
		return state_id;
	}	
	
}
