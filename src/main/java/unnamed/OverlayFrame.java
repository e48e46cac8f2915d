/*
 * Holds the assets and values of a two-card overlay and paints it onto a Canvas. Setters return
 * this so the constructor can chain defaults: an empty region, fresh paints, zero counts, no
 * bitmaps, white accent and black text. draw and renderToBitmap both go through drawOverlay, which
 * styles the text and accent paints from the stored colours, paints the background, then draws
 * each card, an accent bar, an icon, a badge and a count, all scaled from a 1920-wide reference
 * layout. Null bitmaps are skipped, and static helpers load a bitmap resource and crop a bitmap to
 * a circle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.dradalia.camerafi.CameraLog;

import java.util.Locale;

public class OverlayFrame implements Cloneable {
    /**
     * Size of the rendered overlay; its width sets every layout measure.
     */
    private Region region;
    private Paint bitmapPaint;

    /**
     * Counts printed next to the left and right badges.
     */
    private long leftCount;
    private long rightCount;

    private Bitmap backgroundBitmap;
    private Bitmap leftPanelBitmap;
    private Bitmap rightPanelBitmap;
    private Bitmap leftIconBitmap;
    private Bitmap auxBitmap;
    private Bitmap rightIconBitmap;
    private Bitmap centerBitmap;
    private Bitmap leftBadgeBitmap;
    private Bitmap rightBadgeBitmap;

    private int textColor;
    private Paint textPaint;

    private Paint accentPaint;
    private int accentColor;

    public OverlayFrame() {
        setRegion(new Region(0, 0, 0, 0))
                .setBitmapPaint(new Paint())
                .setLeftCount(0)
                .setRightCount(0)
                .setBackgroundBitmap(null)
                .setLeftPanelBitmap(null)
                .setRightPanelBitmap(null)
                .setLeftIconBitmap(null)
                .setAuxBitmap(null)
                .setRightIconBitmap(null)
                .setCenterBitmap(null)
                .setLeftBadgeBitmap(null)
                .setRightBadgeBitmap(null)
                .setAccentColor(Color.WHITE)
                .setAccentPaint(new Paint())
                .setTextColor(Color.BLACK)
                .setTextPaint(new Paint());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so only the region is duplicated; bitmaps and
        // paints stay shared, and drawOverlay restyling the text and accent paints affects both
        // copies.
        OverlayFrame cloned = (OverlayFrame) super.clone();
        cloned.region = (Region) region.clone();
        return cloned;
    }

    public Region getRegion() {
        return region;
    }

    public OverlayFrame setRegion(Region region) {
        this.region = region;
        return this;
    }

    public Paint getBitmapPaint() {
        return bitmapPaint;
    }

    public OverlayFrame setBitmapPaint(Paint bitmapPaint) {
        this.bitmapPaint = bitmapPaint;
        return this;
    }

    public long getLeftCount() {
        return leftCount;
    }

    public OverlayFrame setLeftCount(long leftCount) {
        this.leftCount = leftCount;
        return this;
    }

    public long getRightCount() {
        return rightCount;
    }

    public OverlayFrame setRightCount(long rightCount) {
        this.rightCount = rightCount;
        return this;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public OverlayFrame setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        return this;
    }

    public Bitmap getLeftPanelBitmap() {
        return leftPanelBitmap;
    }

    public OverlayFrame setLeftPanelBitmap(Bitmap leftPanelBitmap) {
        this.leftPanelBitmap = leftPanelBitmap;
        return this;
    }

    public Bitmap getRightPanelBitmap() {
        return rightPanelBitmap;
    }

    public OverlayFrame setRightPanelBitmap(Bitmap rightPanelBitmap) {
        this.rightPanelBitmap = rightPanelBitmap;
        return this;
    }

    public Bitmap getLeftIconBitmap() {
        return leftIconBitmap;
    }

    public OverlayFrame setLeftIconBitmap(Bitmap leftIconBitmap) {
        this.leftIconBitmap = leftIconBitmap;
        return this;
    }

    public Bitmap getAuxBitmap() {
        return auxBitmap;
    }

    public OverlayFrame setAuxBitmap(Bitmap auxBitmap) {
        this.auxBitmap = auxBitmap;
        return this;
    }

    public Bitmap getRightIconBitmap() {
        return rightIconBitmap;
    }

    public OverlayFrame setRightIconBitmap(Bitmap rightIconBitmap) {
        this.rightIconBitmap = rightIconBitmap;
        return this;
    }

    public Bitmap getCenterBitmap() {
        return centerBitmap;
    }

    public OverlayFrame setCenterBitmap(Bitmap centerBitmap) {
        this.centerBitmap = centerBitmap;
        return this;
    }

    public Bitmap getLeftBadgeBitmap() {
        return leftBadgeBitmap;
    }

    public OverlayFrame setLeftBadgeBitmap(Bitmap leftBadgeBitmap) {
        this.leftBadgeBitmap = leftBadgeBitmap;
        return this;
    }

    public Bitmap getRightBadgeBitmap() {
        return rightBadgeBitmap;
    }

    public OverlayFrame setRightBadgeBitmap(Bitmap rightBadgeBitmap) {
        this.rightBadgeBitmap = rightBadgeBitmap;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public OverlayFrame setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public OverlayFrame setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
        return this;
    }

    public Paint getAccentPaint() {
        return accentPaint;
    }

    public OverlayFrame setAccentPaint(Paint accentPaint) {
        this.accentPaint = accentPaint;
        return this;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public OverlayFrame setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    /* =========================
       Region fitting (keeps the source aspect ratio, centred in dst)
       ========================= */

    private static Region computeRegion(Point dst, Point src) {
        // Scales src to cover all of dst, keeping src's shape and centring the overflow on one
        // axis. With dst 1920 by 1080 (ratio 0.5625) and a square src (ratio 1), dstRatio is
        // smaller, so width is 1920, height 1920 and y = (1080 - 1920) / 2 = -420, relative to
        // dst's origin.
        Region region = new Region(0, 0, 0, 0);

        float dstRatio = ((float) dst.y / (float) dst.x);
        float srcRatio = ((float) src.y / (float) src.x);

        if (dstRatio < srcRatio) {
            region.width = dst.x;
            region.height = (int) ((float) region.width * srcRatio);
            region.y = (dst.y - region.height) / 2;
        } else {
            // A tall dst lands here: dst 1080 by 1920 with a square src gives height 1920, width
            // 1920 and x = -420.
            region.height = dst.y;
            region.width = (int) ((float) region.height / srcRatio);
            region.x = (dst.x - region.width) / 2;
        }

        return region;
    }

    /* =========================
       Display
       ========================= */

    public void draw(Canvas canvas) {
        // Uses this frame's region and assets and draws from the canvas's own origin.
        drawOverlay(canvas, this);
    }

    private static void drawOverlay(Canvas canvas, OverlayFrame overlay) {
        Region r = overlay.getRegion();
        int panelWidth = r.width;
        int panelHeight = r.height;
        int dy;

        // Frames taller than 21:32 shift the content down by an eighth of the height
        if (r.height * 1.0 / r.width > 0.65625) {
            // For 1920 by 1440 the ratio is 0.75, so dy is 180; 1920 by 1080 gives 0.5625 and dy
            // 0.
            dy = r.height / 8;
        } else {
            dy = 0;
        }

        Paint bmpPaint = overlay.getBitmapPaint();
        Paint textPaint = overlay.getTextPaint();
        // The shared text paint is restyled on each draw; at a width of 1920 the text size is
        // 115.2.
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(overlay.getTextColor());
        textPaint.setTextSize(panelWidth * 0.06f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint accentPaint = overlay.getAccentPaint();
        accentPaint.setColor(overlay.getAccentColor());

        // Background
        drawScaledBitmap(canvas, overlay.getBackgroundBitmap(), r.x, r.y + dy, panelWidth, panelHeight, bmpPaint, true);

        // Left panel; all sizes are scaled from a 1920-wide reference layout
        Bitmap leftPanelBitmap = overlay.getLeftPanelBitmap();
        // At a width of 1920 the card is 673 by 666 at x 195; at other widths integer division
        // truncates each measure separately.
        int cardW = panelWidth * 673 / 1920;
        int cardH = panelWidth * 666 / 1920;
        int cardX = panelWidth * 195 / 1920;
        int cardTop = panelWidth * 170 / 1920 + dy;
        int cardGap = panelWidth * 20 / 1920;
        // cardY is 190 at 1920 with dy 0, so the card's bottom edge is at 856.
        int cardY = cardTop + cardGap;

        // 1) Card
        drawScaledBitmap(canvas, leftPanelBitmap, cardX, cardY, cardW, cardH, bmpPaint, false);

        double badgeLength = panelWidth * 0.075;
        int barInset = (int) (badgeLength / 2.0);
        int cardBottom = cardY + cardH;
        float barTop = cardBottom + cardGap;
        int badgeSize = (int) badgeLength;
        // At 1920, badgeSize is 144 and barInset is 72. The bar runs from cardBottom + 20 to
        // cardBottom + 124, inset cardGap inside the badge's height.
        float barBottom = cardBottom + badgeSize - cardGap;

        // Bar below the card, starting half a badge in from the card's left edge
        canvas.drawRect(cardX + barInset, barTop, cardX + cardW, barBottom, accentPaint);

        // 2) Icon
        Bitmap leftIconBitmap = overlay.getLeftIconBitmap();
        // The square icon, 616 at 1920, is inset 24 across and 10 down from the card's corner.
        int iconSize = panelWidth * 616 / 1920;
        int iconOffsetX = panelWidth * 24 / 1920;
        int leftIconX = cardX + iconOffsetX;
        int iconOffsetY = panelWidth * 10 / 1920;
        int iconY = cardY + iconOffsetY;
        drawScaledBitmap(canvas, leftIconBitmap, leftIconX, iconY, iconSize, iconSize, bmpPaint, false);

        // 3) Badge
        Bitmap leftBadgeBitmap = overlay.getLeftBadgeBitmap();
        // The icon offsets cancel: the badge's left is cardX and its top is cardY + cardH, so it
        // sits just under the card's bottom-left corner and covers the bar's left end.
        int leftBadgeX = leftIconX - iconOffsetX;
        int badgeY = iconY + (cardH - iconOffsetY);
        drawScaledBitmap(canvas, leftBadgeBitmap, leftBadgeX, badgeY, badgeSize, badgeSize, bmpPaint, false);

        // 4) Count text, vertically centred on the badge
        int textPadding = (cardW - badgeSize) / 2;
        // Formatted with the default locale, so the digits follow that locale.
        String leftText = String.format(Locale.getDefault(), "%d", overlay.getLeftCount());
        float textCenterY = badgeY + badgeSize / 2;
        // With Align.CENTER the x is the middle of the strip between the badge's right edge and
        // the card's right edge, 195 + 144 + 264 = 603 at 1920. ascent() is negative, so
        // subtracting 0.395 of it lowers the baseline below the badge centre.
        canvas.drawText(leftText, leftBadgeX + badgeSize + textPadding, textCenterY - textPaint.ascent() * 0.395f, textPaint);

        // ===== Right card =====
        Bitmap rightPanelBitmap = overlay.getRightPanelBitmap();
        // 1055 at 1920 puts the card's right edge at 1728, leaving 192 on the right against 195 on
        // the left; every other measure is reused from the left card.
        int rightCardX = panelWidth * 1055 / 1920;
        drawScaledBitmap(canvas, rightPanelBitmap, rightCardX, cardY, cardW, cardH, bmpPaint, false);
        canvas.drawRect(rightCardX + barInset, barTop, cardW + rightCardX, barBottom, accentPaint);

        // 2) Icon
        Bitmap rightIconBitmap = overlay.getRightIconBitmap();
        int rightIconX = rightCardX + iconOffsetX;
        drawScaledBitmap(canvas, rightIconBitmap, rightIconX, iconY, iconSize, iconSize, bmpPaint, false);

        // 3) Badge
        Bitmap rightBadgeBitmap = overlay.getRightBadgeBitmap();
        int rightBadgeX = rightIconX - iconOffsetX;
        drawScaledBitmap(canvas, rightBadgeBitmap, rightBadgeX, badgeY, badgeSize, badgeSize, bmpPaint, false);

        // 4) Count text
        String rightText = String.format(Locale.getDefault(), "%d", overlay.getRightCount());
        canvas.drawText(rightText, rightBadgeX + badgeSize + textPadding, textCenterY - textPaint.ascent() * 0.395f, textPaint);
    }

    // draw helper (optionally fits the bitmap into the given size)
    private static void drawScaledBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, Paint paint, boolean fit) {
        if (bitmap == null) return;

        // When fitting, the result from computeRegion, measured from the canvas origin, replaces
        // the given x and y.
        if (fit) {
            Region fitRegion = computeRegion(new Point(w, h), new Point(bitmap.getWidth(), bitmap.getHeight()));
            x = fitRegion.x;
            y = fitRegion.y;
            w = fitRegion.width;
            h = fitRegion.height;
        }

        // A new scaled bitmap is made on each call, without filtering, so resizing is
        // nearest-neighbour.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        canvas.drawBitmap(scaledBitmap, x, y, paint);
    }

    public static Bitmap renderToBitmap(OverlayFrame overlay) {
        Region region = overlay.getRegion();

        // Region width and height must be positive, as createBitmap rejects a zero size, which the
        // constructor's default region has.
        Bitmap bitmap = Bitmap.createBitmap(region.width, region.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawOverlay(canvas, overlay);

        return bitmap;
    }

    public static Bitmap loadDrawableBitmap(Context context, int drawableId) {
        // Throws ClassCastException if the resource is not a BitmapDrawable.
        return ((BitmapDrawable) context.getResources().getDrawable(drawableId)).getBitmap();
    }

    public static Bitmap toCircleBitmap(Bitmap original) {
        Bitmap resultBitmap = null;

        try {
            // Centre-crops to the largest square: a 400 by 300 bitmap gives diameter 300 and a
            // crop starting at x 50, y 0.
            int diameter = Math.min(original.getWidth(), original.getHeight());

            Bitmap croppedBitmap = Bitmap.createBitmap(original,
                    (original.getWidth() - diameter) / 2,
                    (original.getHeight() - diameter) / 2,
                    diameter, diameter);

            // createBitmap can hand back original itself; either here or through
            // croppedBitmap.recycle() below, a call that gets past this point recycles original,
            // so callers must not use it afterwards.
            if (croppedBitmap != original) {
                original.recycle();
            }

            Bitmap output = Bitmap.createBitmap(diameter, diameter, croppedBitmap.getConfig());
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            // A CLAMP shader over an output the crop's size maps pixels one to one; anti-aliasing
            // smooths the circle's edge.
            BitmapShader shader = new BitmapShader(croppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float radius = diameter / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            croppedBitmap.recycle();

            resultBitmap = output;
        } catch (Exception ex) {
            // Any failure, including a null original, is logged and null is returned.
            CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(ex));
        }

        return resultBitmap;
    }
}
