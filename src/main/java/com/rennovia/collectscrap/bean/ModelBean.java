/*
 * Serializable, read-only holder for a single model image string.
 */
package com.rennovia.collectscrap.bean;

import java.io.Serializable;

public class ModelBean implements Serializable {
    private String modelImg;

    public String getModelImg() {
        return modelImg;
    }
}
