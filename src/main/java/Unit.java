/**
 * A moving, fighting entity: the action state machine, directions and combat.
 * Directions in props[15]: 0 right, 1 left, 2 up, 3 down, 4 up-right, 5 up-left, 6 down-right,
 * 7 down-left; 15 is none.
 */
public class Unit extends Entity {
    public short[][] frameTable;
    public Skills skills;
    public Rules rules;
    public int comboIndex;
    public int hurtStep;
    public int moveStep;
    public int hitStop;
    public int hitDirection;
    public Enemy target;
    public int targetX;
    public int targetY;
    public short cooldown;
    public boolean[] locks = new boolean[4];
    public int drawnDirection;
    public Hitbox zone;
    public short speed;

    /**
     * -1 means no delay, so isActionDone does not take it as done.
     */
    private int delay = -1;
    private int blinkTime;
    private short lastX;
    private short lastY;
    private short[] attackBox = new short[4];

    public void update() {
        // The position before this frame's move; updateAttackBox stretches over it.
        lastX = props[8];
        lastY = props[9];
        if(blinkTime > 0)
            visible = --blinkTime == 0 || (blinkTime & 2) != 0;
        // Read before updateActions counts hitStop down, so the frame it reaches 0 still holds the
        // animation.
        boolean held = hitStop > 0;
        updateActions();
        // the animation stands still while a hit holds the unit
        if(!held)
            super.update();
    }

    // the per-frame state step; true for the states handled here
    public boolean updateActions() {
        // During hit stop no state runs and the delay is not counted.
        if(hitStop > 0) {
            hitStop--;
            return true;
        }
        // Stops at 0, which isActionDone reads as done.
        if(delay > 0)
            delay--;
        // 3 move, 5 attack, 6 hurt, 8 death; false leaves other states to subclasses.
        switch(props[3]) {
            case 3:
                updateMoveState();
                return true;
            case 5:
                updateAttackState();
                return true;
            case 6:
                updateHurtState();
                return true;
            case 8:
                updateDeathState();
                return true;
        }
        return false;
    }

    public void setAction(short s) {
        // Going back to state 0 lifts the knock-down lock.
        if(s == 0)
            locks[2] = false;
        props[3] = s;
        playAnimation();
    }

    public final boolean isAction(short s) {
        return props[3] == s;
    }

    public final void setDelay(short n) {
        delay = n;
    }

    // the action ends with its animation, or when its delay runs out
    public final boolean isActionDone() {
        return played || delay == 0;
    }

    public final boolean isAnimationDone() {
        return played;
    }

    // an attack lands when its last frame comes up
    public final boolean isHitFrame() {
        Animation animation = SpriteBank.animations[props[6]];
        // Never true while the bank is not loaded.
        return animState[1] == 0 && animation != null && animation.isDone(props[7], animState[0]);
    }

    public void playAnimation() {
        setFrame(props[3]);
    }

    public final void setFrame(short id) {
        props[7] = id;
        animState[0] = animState[1] = 0;
        played = false;
        // The new animation is drawn facing the current direction.
        drawnDirection = props[15];
    }

    public void refreshState() {
        setAction(props[3]);
    }

    public void updateMoveState() {
        pickUpItem(props[15]);
    }

    public void updateAttackState() {
        if(isAction((short)5) && isActionDone())
            setAction((short)0);
    }

    public void updateHurtState() {
        if(isAction((short)6) && isAnimationDone())
            setAction((short)0);
    }

    public void updateDeathState() {
        if(isAnimationDone())
            setFlag(REMOVED);
    }

    public final int getDirection() {
        return props[15];
    }

    public final void setDirection(int dir) {
        props[15] = (short)dir;
    }

    public final void face(int dir) {
        if(dir == 15)
            return;
        setDirection(dir);
        playAnimation();
    }

    public final int getInputDirection() {
        // diagonals first: their keys hold two arrows
        for(int dir = 7; dir >= 0; dir--) {
            if(Input.isDown(Codes.toKeyMask(dir)))
                return dir;
        }
        return 15;
    }

    // mode 1: left or right only; otherwise one of the eight directions
    public final int directionTo(int x, int y, int mode) {
        int dx = x - props[8];
        int dy = y - props[9];
        // 0 right, 1 left, 15 when level.
        int h = dx > 0 ? 0 : dx < 0 ? 1 : 15;
        if(mode == 1)
            return h;
        int v = dy < 0 ? 2 : dy > 0 ? 3 : 15;
        // Horizontal wins when dx is more than twice dy: dx 30, dy 10 is right.
        if(v == 15 || h != 15 && Math.abs(dx) > Math.abs(dy) << 1)
            return h;
        if(h == 15 || Math.abs(dy) > Math.abs(dx) << 1)
            return v;
        // v 2 up, 3 down: up-right 4, up-left 5, down-right 6, down-left 7; dx 10, dy -8 gives 4.
        return 4 + ((v - 2) << 1) + h;
    }

    public final int directionTo(Entity entity, int mode) {
        return directionTo(entity.props[8], entity.props[9], mode);
    }

    // moves step by step toward (x, y) until it gets there or a wall stops it
    public final void dashTo(int dir, int step, int x, int y) {
        // Steps while still more than one step away, by dx + dy; a step of 0 or less moves
        // straight to the end point.
        while(step > 0 && Math.abs(x - props[8]) + Math.abs(y - props[9]) > step) {
            int[] p = MathUtil.projectTarget(dir, props[8], props[9], step);
            if(!moveTo(p[0], p[1]))
                return;
        }
        // The last move may also fail at a wall and leave the unit where it is.
        moveTo(x, y);
    }

    // the move step: speed pixels in the direction, blocked by the map
    public final void pickUpItem(int dir) {
        // The step comes from stats[16], halved while SLOW is set.
        applySpeed(stats[16], !hasFlag(PlayerUnit.SLOW));
        int[] p = MathUtil.projectTarget(dir, props[8], props[9], speed);
        moveTo(p[0], p[1]);
    }

    private boolean moveTo(int x, int y) {
        // Only the cell under the end point is tested.
        if(Map.getCollision(x, y) != 0)
            return false;
        setPosition(x, y);
        return true;
    }

    public final int getSpeed() {
        return speed;
    }

    // the unit's step a frame; half of it when flag is false (slowed)
    public final void applySpeed(int value, boolean flag) {
        // Halving rounds down: 5 gives 2.
        speed = (short)(flag ? value : value >> 1);
    }

    public int getAttackPower() {
        return stats[22];
    }

    public final int getDefense() {
        return stats[23];
    }

    public int attackTarget(int atk, int def, Enemy enemy) {
        // This unit takes the damage: at least 1, less stats[104] percent. atk 30, def 10, 25%
        // gives 15; 100% gives 0.
        int damage = atk - def;
        if(damage < 1)
            damage = 1;
        damage -= damage * stats[104] / 100;
        stats[5] -= damage;
        // HP stops at 0 and the unit is marked DEAD.
        if(stats[5] <= 0) {
            stats[5] = 0;
            setFlag(DEAD);
        }
        return damage;
    }

    // the box in front of the unit, stretched over the ground it covered this frame
    public final short[] getAttackBox() {
        updateAttackBox();
        return attackBox;
    }

    public final void updateAttackBox() {
        int range = MathUtil.lookup(props[6], 7);
        int x0 = Math.min(lastX, props[8]);
        int x1 = Math.max(lastX, props[8]);
        // Facing 0 reaches right, anything else left.
        if(getFacing() == 0)
            x1 += range;
        else
            x0 -= range;
        attackBox[0] = (short)x0;
        // Standing at y 200 the box runs from 168 to 208; vertical movement this frame makes it
        // taller.
        attackBox[1] = (short)(Math.min(lastY, props[9]) - 32);
        attackBox[2] = (short)(x1 - x0);
        attackBox[3] = (short)(Math.abs(lastY - props[9]) + 40);
    }

    public final boolean isInRange(short[] box) {
        return Drawer.intersects(getAttackBox(), box);
    }

    public final int getHitStop() {
        // Hit stop is twice stats[31] frames.
        return stats[31] << 1;
    }

    public final void onHit(Entity entity, int type) {
        // Left or right only; a blow from straight above or below keeps the facing.
        if(directionTo(entity, 1) != 15)
            setDirection(directionTo(entity, 1));
        hurtStep = type;
        // knocked down (type 2), it takes no input until it is back on its feet
        locks[2] = type == 2;
        setAction((short)6);
    }

    public final void knockBack() {
        push(2);
    }

    public final void fallDown() {
        push(4);
    }

    // pushed along the direction the blow came in
    private void push(int distance) {
        // A blocked push does not move the unit at all.
        int[] p = MathUtil.projectTarget(hitDirection, props[8], props[9], distance);
        moveTo(p[0], p[1]);
    }

    public boolean canReachTarget(Hitbox hitbox) {
        // A disabled hitbox is never reached.
        return hitbox.enabled && Drawer.intersects(getAttackBox(), hitbox.box);
    }

    public final void recoverHp(int n) {
        // Never above max HP.
        stats[5] = Math.min(stats[5] + n, getMaxHp());
    }

    public final void recoverMp(int n) {
        stats[7] = Math.min(stats[7] + n, getMaxMp());
    }

    public final int getMaxHp() {
        return stats[6];
    }

    public final int getMaxMp() {
        return stats[8];
    }

    // flickers for n frames
    public final void blink(int n) {
        blinkTime = n;
    }
}
