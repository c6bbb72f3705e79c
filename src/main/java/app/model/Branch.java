/*
 * Declares a member-less subtype of Node, so every Branch is a Node.
 */
package app.model;

public interface Branch extends Node {
}
