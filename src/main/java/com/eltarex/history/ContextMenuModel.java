package com.eltarex.history;

/**
 * A small right-click panel with a single delete item: where it sits, which entry opened it, and
 * which of its rectangles a click hit.
 */
public final class ContextMenuModel {
    public enum Hit { DELETE, INSIDE, OUTSIDE }

    public static final int ITEM_H = 18;
    public static final int PAD = 3;

    private boolean open;
    /**
     * -1 means no entry, both before the first open and after close.
     */
    private long entryId = -1;
    private int x, y, w, h;

    public boolean isOpen() {
        return open;
    }

    public long entryId() {
        return entryId;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return w;
    }

    public int height() {
        return h;
    }

    public int itemX() {
        return x + PAD;
    }

    public int itemY() {
        return y + PAD;
    }

    public int itemW() {
        return w - PAD * 2;
    }

    /**
     * Open the panel at the click, sized to {@code itemWidth} and clamped inside the screen.
     */
    public void open(long entryId, int clickX, int clickY, int itemWidth, int screenW, int screenH, int margin) {
        this.entryId = entryId;
        // Each dimension gets PAD on both sides; with itemWidth 60 the panel is 66 × 24.
        this.w = itemWidth + PAD * 2;
        this.h = ITEM_H + PAD * 2;
        // Offset by 2 px from the cursor, then pulled back so the whole panel stays at least
        // margin from every edge. On a screen too small to fit it, the left/top margin wins.
        this.x = Math.max(margin, Math.min(clickX + 2, screenW - margin - w));
        this.y = Math.max(margin, Math.min(clickY + 2, screenH - margin - h));
        this.open = true;
    }

    /**
     * What a click at ({@code mx}, {@code my}) hit. Closed or outside the panel ⇒ OUTSIDE; inside but
     * off the item ⇒ INSIDE; on the item ⇒ DELETE.
     */
    public Hit hit(int mx, int my) {
        // Edges are half-open: x + w and y + h are outside the panel.
        if (!open || mx < x || mx >= x + w || my < y || my >= y + h) {
            return Hit.OUTSIDE;
        }
        // The padding ring around the item counts as INSIDE, so a click there neither deletes nor
        // falls through as an outside click.
        boolean onItem = mx >= itemX() && mx < itemX() + itemW()
                && my >= itemY() && my < itemY() + ITEM_H;
        return onItem ? Hit.DELETE : Hit.INSIDE;
    }

    public void close() {
        open = false;
        entryId = -1;
    }
}
