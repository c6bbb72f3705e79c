package app.model.text;

import java.io.Serializable;

/**
 * Final; as a CharSequence it can go wherever a CharSequence is accepted.
 */
public final class TextSequence implements CharSequence, Serializable {
}
