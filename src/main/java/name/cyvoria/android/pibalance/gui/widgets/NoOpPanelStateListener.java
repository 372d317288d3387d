package name.cyvoria.android.pibalance.gui.widgets;

final class NoOpPanelStateListener implements PanelStateListener {

    final ExpandablePanel panel;

    private NoOpPanelStateListener(ExpandablePanel panel) {
        this.panel = panel;
    }

    /**
     * The byte argument is ignored; only the panel is kept.
     */
    NoOpPanelStateListener(ExpandablePanel panel, byte unused) {
        this(panel);
    }

    @Override
    public final void onExpand() {
    }

    @Override
    public final void onCollapse() {
    }
}
