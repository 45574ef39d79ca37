/*
 * Holds an enabled flag, false after construction, and an empty StringBuilder.
 */
package app.pay.internal;

public class TextBuffer {

    private boolean enabled;
    private StringBuilder buffer = new StringBuilder();

    public TextBuffer() {
        this.enabled = false;
    }
}
