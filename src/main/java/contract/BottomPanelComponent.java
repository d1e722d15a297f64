package contract;

/**
 * The presenter of the bottom panel.
 */
public interface BottomPanelComponent {
}
