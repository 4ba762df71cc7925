/*
 * Bike rack record mapped by ORMLite to the bikeracks table, with one getter per column. Since id
 * uses id = true rather than a generated id, it must be set before a row is created.
 */
package com.velralia.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bikeracks")
public class Bikerack implements Serializable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private int city;
    @DatabaseField
    private int count;
    @DatabaseField
    private String address;
    /**
     * Stored as a single serialized column, so SimpleLocation must stay Serializable for rows to
     * be written and read back.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SimpleLocation location;
    @DatabaseField
    private String image;

    public int getId() {return this.id;}
    public String getName() {return this.name;}
    public String getDescription() {return this.description;}
    public int getCity() {return this.city;}
    public int getCount() {return this.count;}
    public String getAddress() {return this.address;}
    public SimpleLocation getLocation() {return this.location;}
    public String getImage() {return this.image;}
}
