// Stands in for androidx.databinding.DataBinderMapper of the data-binding runtime AAR, which the
// registry does not serve. The app's generated mapper overrides it under these names:
// a = collectDependencies, b = getDataBinder for one root, c = getDataBinder for several roots.
package androidx.databinding;

import android.view.View;

import java.util.List;

public abstract class DataBinderMapper {

    /** The mappers of the libraries this module depends on. */
    public abstract List a();

    /** The binding of the layout whose root is the given view, or null if the layout is not this mapper's. */
    public abstract ViewDataBinding b(View view, int layoutId);

    /** The binding of the layout with several roots, or null if the layout is not this mapper's. */
    public abstract ViewDataBinding c(View[] views, int layoutId);
}
