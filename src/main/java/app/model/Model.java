package app.model;

/**
 * What BaseModel's concrete subclasses are instantiated as.
 */
public interface Model {
}
