/**
 * A ridden boss enemy; stats[81] is the icon frame shown beside its HP bar (-1: none).
 */
public final class Mount extends Enemy {
    public void init() {
        super.init();
        // The mount's stage row gives props[16] 0, so icon frame 0.
        stats[81] = props[16];
    }
}
