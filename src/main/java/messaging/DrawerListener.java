/*
 * Lets a fragment's host react when the fragment's menu button is pressed.
 */
package messaging;

public interface DrawerListener {
    void onMenuButtonClick();
}
