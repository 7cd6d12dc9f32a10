/*
 * Holds the allowed values of an enum dp as parsed from its schema property. range stays null
 * until setRange is called, and its entries are untyped Objects.
 */
package com.syteno.camera.devicecontrol.bean;

import java.util.List;

/**
 * The property of an enum dp's schema entry, e.g. {"type":"enum","range":["0","1","2"]}.
 */
public class EnumSchemaExBean {
    private List<Object> range;

    public List<Object> getRange() {
        return range;
    }

    public void setRange(List<Object> range) {
        this.range = range;
    }
}
