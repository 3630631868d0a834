/*
 * Serializable holder for one reservation: seat number, reservation time and room. All three are
 * strings, stored and returned without parsing or checks.
 */
package com.lanveria.model;

import java.io.Serializable;

public class RecordInfo implements Serializable{
    private String seatNo;// 座位号
    private String cTime; // 预约的时间
    private String room; // 预约的房间
    
    public String getSeatNo() {
        return seatNo;
    }
    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }
    public String getcTime() {
        return cTime;
    }
    public void setcTime(String cTime) {
        this.cTime = cTime;
    }
    public String getRoom() {
        return room;
    }
    public void setRoom(String room) {
        this.room = room;
    }
 
   
}
