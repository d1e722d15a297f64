/*
 * Fills each row of a permission list from two parallel lists. The icon drawable for a position
 * comes from icons, and the title and description come from the Pair at the same position in
 * titlePairs, so both lists must be at least as long as the adapter's item count. Row views are
 * recycled through a PermissionItemHolder kept in the view's tag.
 */
package app.beltetra;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.beltetra.R;

import java.util.ArrayList;

public final class PermissionItemAdapter extends ArrayAdapter {
    public final Context context;
    public final ArrayList icons;
    public final ArrayList titlePairs;

    public PermissionItemAdapter(Context context, ArrayList permissionStringOrIconPair, ArrayList iconList) {
        super(context, R.layout.permission_item, permissionStringOrIconPair);
        this.context = context;
        this.titlePairs = permissionStringOrIconPair;
        this.icons = iconList;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        PermissionItemHolder holder;
        Context ctx = this.context;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        if (view == null) {
            view = inflater.inflate(R.layout.permission_item, parent, false);
            
            holder = new PermissionItemHolder();
            holder.icon = (ImageView) view.findViewById(R.id.image_view);
            holder.title = (TextView) view.findViewById(com.arcsoft.libarccommon.R.id.title);
            holder.description = (TextView) view.findViewById(R.id.description);
            
            view.setTag(holder);
        } else {
            holder = (PermissionItemHolder) view.getTag();
        }
        
        holder.icon.setBackground((Drawable) this.icons.get(position));
        
        TextView textViewTitle = holder.title;
        ArrayList pairList = this.titlePairs;
        textViewTitle.setText((CharSequence) ((Pair) pairList.get(position)).first);
        holder.description.setText((CharSequence) ((Pair) pairList.get(position)).second);
        
        // Measures at exactly the permission_item_name_width with an unspecified height, which
        // makes the TextView build its Layout so the line count below reflects the real wrapping.
        holder.description.measure(
                View.MeasureSpec.makeMeasureSpec((int) ctx.getResources().getDimension(R.dimen.permission_item_name_width), 1073741824),
                View.MeasureSpec.makeMeasureSpec(0, 0));
                
        TextView textViewDescription = holder.description;
        int textLineCount = textViewDescription.getLayout().getLineCount();
        // The minimum height is the rounded font spacing times the line count. A spacing of 19.4
        // rounds to 19, so three lines give 57 pixels.
        textViewDescription.setMinHeight((Math.round(holder.description.getPaint().getFontSpacing()) * textLineCount));
        
        return view;
    }
}
