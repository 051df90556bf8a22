/*
 * Holds a substance's id and CAS number; the id is stored as an int but returned as a long.
 */
package com.lantevik.chemistry;

public class Substance {
    int id;
    String cas_number;

    public Substance()
    {

    }

    public Substance(int id, String cas_number){
        this.id = id;
        this.cas_number = cas_number;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setCasNumber(String cas_number){
        this.cas_number = cas_number;
    }

    public long getId() {
        return this.id;
    }

    public String getCasNumber() { return this.cas_number; }
}
