/*
 * Declares an empty model class with no fields, constructors or methods.
 */
package org.telegram.Animations.rest.model;

public class Session {
}
