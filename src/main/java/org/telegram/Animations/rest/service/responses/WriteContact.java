/*
 * An empty class with no fields or methods.
 */
package org.telegram.Animations.rest.service.responses;

public class WriteContact {
}
