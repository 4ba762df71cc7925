/*
 * Category row in ORMLite's categories table, keyed by slug and read through getters.
 */
package com.velralia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "categories")
public class Category {

    @DatabaseField(id = true)
    private String slug;
    /**
     * uniqueCombo here and on lang makes each id-and-language pair unique, so one id may appear
     * once per language.
     */
    @DatabaseField(uniqueCombo = true)
    private long id;
    @DatabaseField
    private String disp_name;
    @DatabaseField(uniqueCombo = true)
    private String lang;

    public long getId() {return this.id;}
    public String getSlug() {return this.slug;}
    public String getDispName() {return this.disp_name;}
}
