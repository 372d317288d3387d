package name.cyvoria.android.pibalance.gui.widgets;

/*
 * Implementations of this interface get notified when the panel
 * starts expanding or collapsing.
 */
public interface PanelStateListener {

    /**
     * Both callbacks fire just before the height animation starts.
     */
    void onExpand();

    void onCollapse();
}
