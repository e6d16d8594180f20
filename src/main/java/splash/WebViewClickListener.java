/*
 * Callback that reports a click in a web view as an integer state.
 */
package splash;

public interface WebViewClickListener
{
    public abstract void onWebviewclick(int state);
}
