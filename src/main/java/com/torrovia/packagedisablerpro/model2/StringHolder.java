/*
 * Mutable holder for a single string, read and replaced through its getter and setter.
 */
package com.torrovia.packagedisablerpro.model2;

public class StringHolder {
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String text;
}
