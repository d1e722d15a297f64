// Stands in for androidx.databinding.DataBindingComponent of the data-binding runtime AAR, which
// the registry does not serve. The app passes none (null), so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
