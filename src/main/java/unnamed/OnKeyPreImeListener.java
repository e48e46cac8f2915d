/*
 * Callback that KeyAwareEditText invokes with each key event it sees before the input method
 * handles it.
 */
package unnamed;

import android.view.KeyEvent;

public interface OnKeyPreImeListener
{     
    public void onKeyPreIme(int keyCode, KeyEvent event);
}
