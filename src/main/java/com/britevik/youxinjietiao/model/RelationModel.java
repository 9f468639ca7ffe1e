package com.britevik.youxinjietiao.model;

/**
 * One entry of a server list such as purposes (PropertyID 6), repayment methods (8) or payment methods (9).
 */
public class RelationModel {

    private int ID;
    private String name;
    private int propertyID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPropertyID() {
        return propertyID;
    }

    public void setPropertyID(int propertyID) {
        this.propertyID = propertyID;
    }
}
