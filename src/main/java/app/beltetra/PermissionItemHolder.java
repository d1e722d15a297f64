/*
 * Holds one permission row's icon, title and description views for reuse.
 */
package app.beltetra;

import android.widget.ImageView;
import android.widget.TextView;

public final class PermissionItemHolder {
    public TextView description;
    public ImageView icon;
    public TextView title;
}
