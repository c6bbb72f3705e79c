/*
 * Declares an empty subtype of Resource that adds nothing beyond close().
 */
package app.model;

public interface ResourceHandle extends Resource {
}
