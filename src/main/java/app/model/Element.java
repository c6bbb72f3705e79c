package app.model;

/**
 * The root of the model's type tree: Node and Record extend it.
 */
public interface Element {
}
