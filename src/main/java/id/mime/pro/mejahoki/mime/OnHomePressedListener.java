/*
 * Callback contract for reacting to short and long presses of the home key.
 */
package id.mime.pro.mejahoki.mime;

public interface OnHomePressedListener {

    void onHomePressed();
    void onHomeLongPressed();
}
