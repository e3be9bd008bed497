/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.kk.room.openlive.bean;

public class PlaceholderBean {

}
