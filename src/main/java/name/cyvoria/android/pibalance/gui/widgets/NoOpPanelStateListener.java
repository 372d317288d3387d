/*
 * Panel state listener whose expand and collapse callbacks do nothing.
 */
package name.cyvoria.android.pibalance.gui.widgets;

final class NoOpPanelStateListener implements PanelStateListener {

    @Override
    public final void onExpand() {
    }

    @Override
    public final void onCollapse() {
    }
}
