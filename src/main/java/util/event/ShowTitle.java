package util.event;

/**
 * Tells whether the home page shows its title bar.
 */
public class ShowTitle {
    private boolean show;

    public ShowTitle(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
