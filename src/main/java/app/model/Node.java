/*
 * Declares an empty subtype of Element, so every Node is an Element.
 */
package app.model;

public interface Node extends Element {
}
