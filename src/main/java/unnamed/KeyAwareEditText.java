/*
 * EditText that reports each key event it gets before the input method, such as Back while the
 * keyboard is up, to an optional OnKeyPreImeListener.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyAwareEditText extends EditText
{

    public KeyAwareEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private OnKeyPreImeListener keyListener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // The listener only observes; its handling never changes the result, which always comes
        // from the superclass.
        if (keyListener != null)
            keyListener.onKeyPreIme(keyCode, event);
        
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener l)
    {
        this.keyListener = l;
    }
}
