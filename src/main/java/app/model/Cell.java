/*
 * Mutable holder for one string cell value, null until setValue is called.
 */
package app.model;

public final class Cell {

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    private String value;
}
