/*
 * Defines an empty final class marked Cloneable and Serializable, which cannot be subclassed.
 */
package app.model;

import java.io.Serializable;

public final class Token implements Cloneable, Serializable {
}
