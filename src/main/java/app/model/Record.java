/*
 * Declares an empty subtype of Element, separate from the Node branch.
 */
package app.model;

public interface Record extends Element {
}
