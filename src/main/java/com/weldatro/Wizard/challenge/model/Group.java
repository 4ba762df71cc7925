/*
 * Holds a group's name and a my_group flag that starts true, with setters and a name getter.
 */
package com.weldatro.Wizard.challenge.model;

public class Group {

    public String name;
    public boolean my_group = true;

    public Group() {

    }
    public void setMy_group(boolean my_group) {
        this.my_group = my_group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
