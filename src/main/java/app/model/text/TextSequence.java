/*
 * Holds an immutable String copy of a CharSequence, delegating reads to it and wrapping subranges
 * as TextSequence.
 */
package app.model.text;

import java.io.Serializable;

public final class TextSequence implements CharSequence, Serializable {
    private final String text;

    public TextSequence(CharSequence text) {
        // Snapshots the input, so later edits to a mutable source like StringBuilder go unseen;
        // null throws NullPointerException.
        this.text = text.toString();
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new TextSequence(text.subSequence(start, end));
    }

    @Override
    public String toString() {
        return text;
    }
}
