/*
 * Runs one stage enemy whose speed, HP, attack, defence, level and experience come from the TYPES
 * row picked by props[0]. On each frame, updateActions counts the attack cooldown down and, for a
 * hostile type in action state 0, turns to the player; it then starts a strike when the player is
 * in reach or a walk when the player is under 120 pixels away across. takeHit applies the player's
 * damage and records whether the hit killed. drawActor lays a hit effect from sprite bank 6 over
 * the body.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A unit the player fights. Hostile types (bit 1 of Game.typeFlags) walk up to the player and
 * strike; every third strike knocks down.
 */
public class Enemy extends Unit {
    // per type: speed, HP, attack, defence, level, experience given
    private static final short[][] TYPES = {
            null, {2, 120, 12, 2, 1, 30}, {1, 2500, 20, 5, 3, 200}, {3, 100, 0, 0, 1, 0}, null, {2, 150, 10, 2, 2, 40}
    };

    private byte hitResult;
    private short effectId = -1;
    private short[] effectState = new short[2];

    public void init() {
        // The array exists before super.init() runs and before the type values below are written
        // into its slots.
        stats = new int[108];
        super.init();
        // props[0] must have a TYPES row: types 0 and 4 are null and would throw
        // NullPointerException.
        short[] type = TYPES[props[0]];
        stats[16] = type[0];
        applySpeed(stats[16], true);
        // HP starts full, with slot 5 holding the current value and slot 6 the maximum.
        stats[5] = stats[6] = type[1];
        stats[22] = type[2];
        stats[23] = type[3];
        stats[9] = type[4];
        stats[10] = type[5];
    }

    public boolean updateActions() {
        if(super.updateActions())
            return true;
        PlayerUnit player = Game.player;
        // The cooldown keeps counting down even on frames when the enemy does not act.
        if(cooldown > 0)
            cooldown--;
        if(props[3] != 0 || !isKind(1) || player == null || player.hasFlag(DEAD))
            return false;
        // 15 means no direction, and then the current facing is kept.
        if(directionTo(player, 1) != 15)
            setDirection(directionTo(player, 1));
        if(isInRange(player.getBodyBox())) {
            if(cooldown <= 0) {
                // The strike index cycles 0, 1, 2 with each strike started; getHitType reports it.
                comboIndex = (comboIndex + 1) % 3;
                // At the default 15 frames a second, 20 frames is about 1.3 seconds between
                // strikes.
                cooldown = 20;
                setAction((short)5);
            }
        } else if(Math.abs(player.getX() - getX()) < 120) {
            setAction((short)3);
        }
        return false;
    }

    public void updateMoveState() {
        PlayerUnit player = Game.player;
        int dir = directionTo(player, 2);
        // Walking stops when there is no direction, when the player is already in reach, or at 120
        // pixels or more across, the same distance at which updateActions starts a walk.
        if(dir == 15 || isInRange(player.getBodyBox()) || Math.abs(player.getX() - getX()) >= 120) {
            setAction((short)0);
            return;
        }
        setDirection(dir);
        pickUpItem(dir);
    }

    public void updateAttackState() {
        // Damage lands only on the animation's hit frame, and only if the player is still in reach
        // then.
        if(isHitFrame() && isInRange(Game.player.getBodyBox()))
            Game.player.tryHitUnit(this);
        super.updateAttackState();
    }

    // the attack strikes stats[31] times (once at least) at stats[32] percent of the attacker's
    // power
    public final boolean takeHit(PlayerUnit attacker) {
        if(hasFlag(DEAD))
            return false;
        // Example: stats[31] of 3, stats[32] of 50 and a power of 40 give three strikes of 20,
        // each reduced by this enemy's defence.
        for(int i = 0; i < Math.max(1, attacker.stats[31]); i++)
            attackTarget(attacker.getAttackPower() * attacker.stats[32] / 100, getDefense(), null);
        // Death is checked once, after every strike has landed.
        if(hasFlag(DEAD)) {
            hitResult = 2;
            setAction((short)8);
            // Experience comes once, because a dead enemy returns false at the top of the method.
            attacker.gainExp(this);
        } else {
            hitResult = 1;
            hitDirection = attacker.props[15];
            onHit(attacker, 0);
        }
        return true;
    }

    // 1 a hit, 2 a hit that killed
    public final boolean hasHitResult(byte result) {
        return hitResult == result;
    }

    public final void showHitEffect(int id) {
        effectId = (short)id;
        effectState[0] = effectState[1] = 0;
    }

    public final int getHitType() {
        return comboIndex;
    }

    public Animation drawActor(Graphics g, int x, int y) {
        Animation animation = super.drawActor(g, x, y);
        if(effectId >= 0) {
            // The effect advances before it is drawn and ends when its state returns to frame 0,
            // tick 0 after a full pass.
            SpriteBank.animations[6].update(effectId, effectState);
            if(effectState[0] == 0 && effectState[1] == 0)
                effectId = -1;
            else
                SpriteBank.animations[6].draw(g, effectId, effectState[0], x, y - 16, false);
        }
        return animation;
    }
}
