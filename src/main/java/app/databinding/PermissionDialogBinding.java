/*
 * Holds the permission dialog's message text and permission list views, and inflates the
 * permission_dialog layout through DataBindingUtil, which creates the binding object for that
 * layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.beltetra.R;

/**
 * Holds the views of the permission dialog: the message and the list of the permissions asked.
 */
public abstract class PermissionDialogBinding extends ViewDataBinding {

    public final TextView messageText;
    public final ListView permissionList;

    /**
     * The null binding component and zero local fields mean no observable data drives a rebind.
     */
    public PermissionDialogBinding(View view, TextView textView, ListView listView) {
        super(null, view, 0);
        this.messageText = textView;
        this.permissionList = listView;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the new view is not added
     * to it.
     */
    public static PermissionDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.permission_dialog, root, attachToRoot);
    }
}
