/*
 * Draws one or more lines of white text on a dark rounded box. The text is centred on the view,
 * rotated by a given number of degrees around the centre, and moved down by offsetY dp.
 * ToastHelper uses it as the content view of its toasts.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

class RotatedTextView extends View
{
    final ToastHelper owner;
    final int offsetY;
    final int rotation;

    private String[] lines = null;
    private Paint paint = new Paint();

    private Rect textBounds = new Rect();
    private Rect tempBounds = new Rect();
    private RectF backgroundRect = new RectF();

    public RotatedTextView(ToastHelper _owner, String _text, Context _context, int _offsetY, int _rotation)
    {
        super(_context);
        this.owner = _owner;
        this.offsetY = _offsetY;
        this.rotation = _rotation;
        // Each element of the split becomes one drawn line.
        this.lines = _text.split("\n"); // In case we have multi-lines
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float scale = getResources().getDisplayMetrics().density;
        paint.setTextSize(scale * 14 + 0.5f);
        paint.setShadowLayer(1, 0, 1, Color.BLACK);

        boolean first = true;
        // The bounds of all lines are merged, so the box fits the widest line and the tallest
        // glyph extent.
        for (String s : this.lines)
        {
            paint.getTextBounds(s, 0, s.length(), tempBounds);
            if (first)
            {
                textBounds.set(tempBounds);
                first = false;
            } else
            {
                textBounds.top = Math.min(tempBounds.top, textBounds.top);
                textBounds.bottom = Math.max(tempBounds.bottom, textBounds.bottom);
                textBounds.left = Math.min(tempBounds.left, textBounds.left);
                textBounds.right = Math.max(tempBounds.right, textBounds.right);
            }
        }

        // A line's height is the tallest glyph height plus 2 px. The box grows by half of the
        // remaining lines above and below the centre, using integer division: with 3 lines of
        // height 40, it grows 40 each way.
        int lineHeight = textBounds.bottom - textBounds.top + 2;
        textBounds.bottom += (this.lines.length - 1) * lineHeight / 2;
        textBounds.top -= (this.lines.length - 1) * lineHeight / 2;

        final int TEXT_PADDING = ((int) (scale * 14 + 0.5f));
        final int offsetYPixels = ((int) (offsetY * scale + 0.5f));

        canvas.save();

        // Rotating around the canvas centre turns the box and the text together. restore below
        // undoes this.
        canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);

        // The box is centred horizontally on the text extent and padded by 14 dp on each side.
        backgroundRect.left = canvas.getWidth() / 2 - (textBounds.width() / 2) + textBounds.left - TEXT_PADDING;
        backgroundRect.top = (canvas.getHeight() / 2) + textBounds.top - TEXT_PADDING + offsetYPixels;
        backgroundRect.right = canvas.getWidth() / 2 - (textBounds.width() / 2) + textBounds.right + TEXT_PADDING;
        backgroundRect.bottom = canvas.getHeight() / 2 + textBounds.bottom + TEXT_PADDING + offsetYPixels;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(50, 50, 50));
        float radius = 24 * scale + 0.5f;
        canvas.drawRoundRect(backgroundRect, radius, radius, paint);

        paint.setColor(Color.WHITE);
        // The first baseline is raised by half of the remaining lines so the block stays centred
        // on the centre plus the offset.
        int y = canvas.getHeight() / 2 + offsetYPixels - (this.lines.length - 1) * lineHeight / 2;
        for (String s : this.lines)
        {
            canvas.drawText(s, canvas.getWidth() / 2 - (textBounds.width() / 2), y, paint);
            y += lineHeight;
        }

        canvas.restore();
    }
}
