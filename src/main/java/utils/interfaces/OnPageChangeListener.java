/*
 * A single callback whose only argument is the address now loaded.
 */
package utils.interfaces;

/**
 * The web page shown has changed to the url.
 */
public interface OnPageChangeListener {
    void onPageChanged(String url);
}
