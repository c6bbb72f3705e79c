/*
 * Declares an empty subtype of Node, kept in its own subpackage.
 */
package app.model.generic.leaf;

import app.model.Node;

public interface Leaf extends Node {
}
