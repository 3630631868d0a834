/*
 * Serializable record for one address-book row: department and unit ids and names, an office, bh,
 * and two phone strings. Getters and setters store and return fields as given, with no checks.
 */
package com.lanveria.model;

import java.io.Serializable;

public class AddressBookEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private int bh;
    private int depart_id;
    private String depart_name;
    private int unit_id;
    private String unit_name;
    private String office;
    
    private String bbtel;
    private String hmtel;
    
    
    
    public int getBh() {
        return bh;
    }
    public void setBh(int bh) {
        this.bh = bh;
    }
    public int getDepart_id() {
        return depart_id;
    }
    public void setDepart_id(int depart_id) {
        this.depart_id = depart_id;
    }
    public String getDepart_name() {
        return depart_name;
    }
    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }
    public int getUnit_id() {
        return unit_id;
    }
    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }
    public String getUnit_name() {
        return unit_name;
    }
    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }
    public String getOffice() {
        return office;
    }
    public void setOffice(String office) {
        this.office = office;
    }
    public String getBbtel() {
        return bbtel;
    }
    public void setBbtel(String bbtel) {
        this.bbtel = bbtel;
    }
    public String getHmtel() {
        return hmtel;
    }
    public void setHmtel(String hmtel) {
        this.hmtel = hmtel;
    }
    /**
     * Two entries are equal when depart_id, unit_id, depart_name, unit_name and office all match.
     * bh, bbtel and hmtel are ignored, so entries that differ only there count as equal. A null or
     * non-AddressBookEntity argument returns false. depart_name, unit_name and office on this
     * object must be set, or the comparison throws a NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AddressBookEntity)) {
            return false;
        }
        AddressBookEntity abe = (AddressBookEntity) obj;
        return this.depart_id == abe.getDepart_id() && this.unit_id == abe.getUnit_id() && this.depart_name.equals(abe.getDepart_name()) &&  
                this.unit_name.equals(abe.getUnit_name()) && this.office.equals(abe.getOffice());
    }
}
