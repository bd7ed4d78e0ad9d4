/*
 * Plain holder for a country's name, code and dealCode, with no behavior.
 */
package org.telegram.Animations.model;

public class Country {

    public String name;
    public String code;
    public String dealCode;
}
