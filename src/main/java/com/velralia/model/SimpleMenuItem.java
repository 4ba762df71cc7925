/*
 * Pairs two int values, text and pic, that are fixed by the constructor and exposed read-only.
 */
package com.velralia.model;

public class SimpleMenuItem {

    int text;
    int pic;

    public SimpleMenuItem(int text, int pic) {
        this.text=text;
        this.pic=pic;
    }

    public int getText() {
        return text;
    }

    public int getPic() {
        return pic;
    }
}
