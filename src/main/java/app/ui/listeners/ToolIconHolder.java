/*
 * Pairs a tool type with its icon drawable and an adjustable drawing offset. The drawable is
 * loaded once from resources in the constructor, and the Context is not kept.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final
class ToolIconHolder {
    public final int type;
    public final Drawable icon;
    public int offsetX;
    public int offsetY;

    public ToolIconHolder(final Context context, final int type, final int iconRes, final int offsetX, final int offsetY) {
        this.type = type;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        Resources resources = context.getResources();
        this.icon = resources.getDrawable(iconRes, null);
    }
}
