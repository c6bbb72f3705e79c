/*
 * Declares an empty Closeable subtype, so each Resource has close() and suits try-with-resources.
 */
package app.model;

import java.io.Closeable;

public interface Resource extends Closeable {
}
