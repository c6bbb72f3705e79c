/*
 * Declares an abstract, member-less Model implementation, so concrete subclasses supply whatever
 * Model requires.
 */
package app.model.base;

import app.model.Model;

public abstract class BaseModel implements Model {
}
