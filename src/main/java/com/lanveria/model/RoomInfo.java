/*
 * Describes one study room: its id, name, library, bookable flag, image, content and note id, each
 * kept as a string. It is Serializable, so it can travel in an Intent or Bundle. content and
 * noteId have setters only, so nothing in this class reads them back.
 */
package com.lanveria.model;

import java.io.Serializable;

public class RoomInfo implements Serializable{
    private static final long serialVersionUID = -1460832579921652275L;
    private String id;      // ID
    private String name;    // ROOM
    private String libName; // ULIB
    private String come;    // come，为"1"时不可预约
    private String image;   // img
    private String content; // body
    private String noteId;  // YYID

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getLibName() {
        return libName;
    }
    public void setLibName(String libName) {
        this.libName = libName;
    }
    public String getCome() {
        return come;
    }
    public void setCome(String come) {
        this.come = come;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
}
