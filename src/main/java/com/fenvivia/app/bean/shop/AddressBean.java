/*
 * Holds one delivery address as plain fields; the region parts (code, cityName, areaName, street)
 * and the free address line are stored separately and never combined here.
 */
package com.fenvivia.app.bean.shop;

import java.io.Serializable;

/**
 * Must stay Serializable: the address screens pass it as an Intent extra. code is the
 * area code of the region picker; isSelect is set on the app side only.
 */
public class AddressBean implements Serializable {
    /**
     * All field types are primitives or Strings, which keeps the object serializable for Intent
     * extras; isSelect travels along too, so a passed address keeps its tick state.
     */
    private int id;
    private String name;
    private String mobile;
    private String code;
    private String cityName;
    private String areaName;
    private String street;
    private String address;
    /**
     * isDefault is an int flag; AddressAdapter treats only the value 1 as default.
     */
    private int isDefault;
    /**
     * The getter is isSelect() and the setter setSelect(), so Kotlin code sees them as one
     * property, item.isSelect, as AddressAdapter reads it.
     */
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
