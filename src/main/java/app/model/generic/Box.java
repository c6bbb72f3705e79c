/*
 * Declares a generic interface with one type parameter T and no members.
 */
package app.model.generic;

public interface Box<T> {
}
