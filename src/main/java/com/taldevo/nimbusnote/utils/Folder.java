/*
 * Holds a folder's title, global id and size as strings, set by the constructor and changed
 * through setters.
 */
package com.taldevo.nimbusnote.utils;

public class Folder {

  private String  title;
  private String  global_id;
  private String  size;

public String getTitle() {
    return title;
}

public void setTitle(String title) {
    this.title = title;
}

public String getGlobal_id() {
    return global_id;
}

public void setGlobal_id(String global_id) {
    this.global_id = global_id;
}

public String getSize() {
    return size;
}

public void setSize(String size) {
    this.size = size;
}


/**
 * Arguments are title, global id and size, all Strings, so a swapped order still compiles.
 */
public Folder(String title, String global_id, String size) {
    super();
    this.title = title;
    this.global_id = global_id;
    this.size = size;
}


}
