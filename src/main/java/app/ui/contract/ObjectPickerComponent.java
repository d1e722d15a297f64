package app.ui.contract;

/**
 * The presenter of the object picker.
 */
public interface ObjectPickerComponent {
}
