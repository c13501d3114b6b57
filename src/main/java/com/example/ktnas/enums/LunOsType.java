/*
 * Maps each LUN OS type to a fixed number: LINUX is 0 and WINDOWS is 1.
 */
package com.example.ktnas.enums;

public enum LunOsType {

    LINUX(0),
    WINDOWS(1);

    private int lunId;
    LunOsType(int lunId) {
        this.lunId = lunId;
    }
    public int getLunId(){
        return lunId;
    }
}
