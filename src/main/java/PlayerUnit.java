/*
 * Runs the player-controlled unit: it turns key input into actions, runs each action's per-frame
 * logic, resolves hits given and taken, and tracks the combo counter, level, experience, buffs and
 * cooldowns. It also draws the unit with its effects and HUD pieces, and writes and reads its
 * saved state. Each frame, updateActions ticks cooldowns and regeneration and, when allowed, calls
 * handleInput. handleInput stores an input code in inputAction, and syncState maps that code to an
 * action through setAction; the per-action update methods then advance or end that action. Most
 * numeric state lives in the inherited stats array, static fields such as COMBO and the key tables
 * are shared by every instance, and save and load must keep one field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player specialisation of Unit. The current action number is read from props[3], position from
 * props[8] and props[9], and facing from props[15], which is how the switches and frame lookups
 * below use them.
 */
public final class PlayerUnit extends Unit
{

    /**
     * Key mask that must be pressed before any other input is handled when positive. handleInput
     * sets it to -999 once that key is pressed, and load resets it to -1.
     */
    public static int lastInputKey;
    /**
     * When false, checkSprintInput and startAttackInput do nothing, so sprint and basic attack
     * input are ignored.
     */
    public static boolean enable = true;
    /**
     * When false, tryMoveInput returns at once, so held direction keys no longer start walking.
     */
    public static boolean autoMove = true;
    /**
     * The four status bits sit just above Entity.FLAG_SHIFT and are tested with hasFlag. SHIELD
     * also decides whether buffs are drawn under or over the body in drawActor.
     */
    public static final int SHIELD = 1 << Entity.FLAG_SHIFT;
    public static final int STUN = 1 << Entity.FLAG_SHIFT + 1;
    public static final int BLOCK = 1 << Entity.FLAG_SHIFT + 2;
    public static final int SLOW = 1 << Entity.FLAG_SHIFT + 3;
    // frame ids per action: one pair (one per facing) for each step of the action
    public static final short frameData[][] = {
            {0, 0}, {0, 0}, {0, 0}, {1, 1, 23, 23, 24, 24}, {1, 1, 23, 23, 24, 24}, {4, 4, 5, 5, 6, 6, 22, 22, 8, 8, 9, 9}, {10, 10, 11, 11, 12, 12}, {0, 0}, {14, 14}, {
                    1, 1
            }, {2, 2}, {7, 7}, {3, 3}, {13, 13}, {0, 0}, {15, 15}, {16, 16, 25, 25, 27, 27}, {17, 17, 26, 26, 28, 28}, {18, 18}, {19, 19}, {20, 20}
    };
    /**
     * Counts processed frames. tickFrame uses it to apply regeneration once every Clock.fps
     * frames, and it is saved and loaded.
     */
    public int tickCount;
    /**
     * Number of hits in the current combo chain, shown by drawCombo. attackNearbyEnemies adds to
     * it, and updateActions zeroes it once comboTimer runs past 12.
     */
    public static int COMBO = 0;
    /**
     * Frames since the last landed hit. It is reset to 0 by hits and by entering action 5, and it
     * is also used to alternate hit effect ids.
     */
    private static int comboTimer = 0;
    /**
     * Input code chosen this frame (-1 for none). syncState maps it to an action; pushActionState
     * moves the old code into lastInputAction first.
     */
    private short inputAction;
    private short lastInputAction;
    /**
     * Index of the skill being used, or -1. While it is set, getAttackPower adds that skill's
     * value 12 to the base power.
     */
    private int activeSkill = -1;
    public int attackRange;
    /**
     * While true, attack actions drop back to idle, skill combo steps are refused, and
     * restrictInput keeps only input codes 1 and 3. Its value is saved with the unit.
     */
    public static boolean controlLocked;
    public static boolean doubleExp = false;
    public byte side = 0;
    /**
     * One equipped item per slot 0..3, indexed by Equip.slot. equip replaces the entry after
     * removing the previous item.
     */
    public Equip equipped[] = new Equip[4];
    public static int noSaoDangPhase = 0;
    /**
     * Frame state for the single effect animation in stats[74]. Both entries reaching 0 after an
     * update ends that effect.
     */
    private short effectFrame[] = new short[2];
    /**
     * Charge steps taken in the current charge. Each press in action 16 increments it before
     * action 17 starts, so the dash frame uses chargeCount - 1 as its step.
     */
    public byte chargeCount = 0;
    private static boolean chargeGlow = false;
    /**
     * Hit counts for basic combo steps 0..2: the row is chosen by Settings.values[79] and the
     * column by comboIndex.
     */
    private static final int comboHitCounts[][] = {
            {1, 1, 2},
            {1, 1, 2}
    };
    private static Image zhanImage = null;
    private static Image jiImage = null;
    private static Image comboDigitImage = null;
    /**
     * Colours for the stacked target HP bar, as packed RGB ints. drawTargetHp cycles through them
     * by bar layer using hpBarColorCount as the modulus.
     */
    private static final int hpBarColors[] = {
            14286848, 16745728, 9752064, 27597, 9274879
    };
    private static final int hpBarColorCount = hpBarColors.length;
    private static Image num2Image = null;
    private static Image num1Image = null;
    /**
     * Lazily created controller that draws an icon from animation 6 on the target HP panel when
     * the target is a Mount with a non-negative stats[81].
     */
    private static ActionController targetEffect = null;
    /**
     * Set when key 512 is pressed while stats[13] is 14, at the same moment input code 10 is
     * queued.
     */
    public static boolean specialTriggered = false;
    /**
     * Action number whose completion ends the tutorial pause. It is -1 when none is pending, and
     * handleInput records it once the required key has been pressed.
     */
    private int pendingTutorialState = -1;
    /**
     * True while a skill combo step (comboIndex 3 or more) runs. It blocks new skill keys,
     * checkAutoAttack and the combo timeout, and setAction clears it.
     */
    public boolean skillAttacking = false;
    // afterimage trail: five shorts per entry (frame, anim, x, y, direction)
    private short trail[] = new short[15];
    /**
     * Write position in trail, stepping by 5 and wrapping at 15, so the ring holds three snapshots
     * and overwrites the oldest.
     */
    private byte trailIndex;
    private byte trailCount;
    /**
     * Key masks for the four skill buttons. A button only fires if the same index in
     * skillKeyEnabled is true, and it maps to the skill in skillKeyBindings; -1 there means
     * unbound.
     */
    public static final int skillKeys[] = {
            1 << 5, 1 << 6, 1 << 8, 1 << 4
    };
    public static boolean skillKeyEnabled[] = {
            true, true, true, true
    };
    public static int skillKeyBindings[] = {
            0, 1, 2, 3
    };
    /**
     * One rectangle of four shorts per skill key, allocated by initKeyRects and left null until
     * then.
     */
    public static short skillKeyRects[][];
    /**
     * Remaining frames before each skill index can be used again. performAttack sets it and
     * tickCooldowns counts it down.
     */
    private int attackCooldowns[] = new int[4];
    private int skillCooldowns[] = new int[2];
    /**
     * Per buff slot 0..3: animation frame state, remaining frames, reuse cooldown, and five stat
     * deltas that endEffect subtracts again.
     */
    public short buffFrames[][] = new short[4][2];
    public short buffTimers[] = new short[4];
    public short buffCooldowns[] = new short[4];
    public short buffStats[][] = new short[4][5];
    /**
     * Effect animation per buff slot, where -1 means no animation is drawn for that slot.
     */
    public static final short BUFF_EFFECTS[] = {
            -1, -1, -1, -1
    };
    /**
     * How the last hit taken is reacted to: updateHurtState makes the unit fall for 2 and knocks
     * it back for any other value.
     */
    public static byte hitType = 0;
    /**
     * When true, drawSpawnEffect plays animation 16 at the unit's position until it finishes, then
     * clears this flag.
     */
    public boolean spawnEffect = false;
    /**
     * Set when a landed hit reports result 2. drawHealEffect plays animation 24 at a fixed screen
     * point while it stays true.
     */
    public static boolean healEffectActive = false;

    /**
     * The side value is stored before Skills is built from it. Rules is given this unit, so both
     * must exist before init or load use them.
     */
    public PlayerUnit(byte side)
    {
        frameTable = frameData;
        this.side = side;
        skills = new Skills(this.side);
        rules = new Rules(this);
    }

    /**
     * Builds a fresh level-1 player. stats is replaced by a new 108-entry array before
     * super.init(), and base values are then copied from props entries 16 to 27.
     */
    public final void init()
    {
        stats = new int[108];
        stats[106] = 0;
        stats[107] = 0;
        super.init();
        // setDelay-like speed setup: the speed is copied from props and applied at once, so
        // movement uses it from the first frame.
        stats[16] = props[16];
        applySpeed(stats[16], true);
        stats[68] = props[17];
        stats[10] = 0;
        stats[1] = props[26];
        stats[2] = props[27];
        // Pairs are written as current and maximum together, so the unit starts full. stats[75]
        // and stats[76] start at 100 each, and clampHp keeps stats[75] between 0 and stats[76].
        stats[5] = stats[6] = props[18];
        stats[7] = stats[8] = props[19];
        stats[75] = 100;
        stats[76] = 100;
        stats[22] = props[20];
        stats[23] = props[21];
        stats[32] = props[22] + 100;
        stats[14] = 0;
        stats[15] = 0;
        stats[54] = 10;
        stats[62] = -1;
        stats[63] = -1;
        stats[64] = -1;
        stats[65] = 0;
        stats[66] = 0;
        stats[67] = 0;
        stats[72] = 100;
        stats[34] = 0;
        stats[35] = 0;
        stats[36] = 0;
        stats[40] = 0;
        stats[41] = 0;
        stats[42] = 0;
        stats[37] = 0;
        stats[38] = 0;
        stats[39] = 0;
        stats[45] = 0;
        stats[43] = 0;
        stats[44] = 0;
        // stats[94] = 3 further down is the number of basic combo steps that updateAttackState
        // allows before the chain resets.
        stats[82] = (stats[80] = 3);
        stats[93] = 0;
        stats[103] = 0;
        stats[60] = 0;
        stats[59] = 7;
        stats[61] = 13;
        // The three starting items are equipped through equipItemById, so their bonuses are
        // applied by Equip.apply and Rules.onEquip is informed like any later equip.
        equipItemById(stats[60]);
        equipItemById(stats[59]);
        equipItemById(stats[61]);
        Rules.addItem(2, 10);
        Rules.addItem(0, 5);
        Rules.addItem(1, 5);
        // Marks all trail entries empty (-1) so no afterimage is drawn before one is recorded.
        clearEffectRing();
        stats[69] = props[23];
        stats[70] = 0;
        stats[71] = 15;
        stats[73] = 0;
        stats[74] = -1;
        stats[94] = 3;
        stats[95] = 0;
        stats[13] = props[25];
        visible = true;
        // setLevel runs last, so its growth is added to the base values above. It also sets the
        // level-1 experience threshold stats[11] to (10 * 1 + 80) * 1 = 90.
        setLevel(1);
        stats[105] = -1;
    }

    /**
     * Equips the item currently selected in the inventory list for the given slot. The lookup goes
     * through Game.player.rules, not this unit's rules.
     */
    public final void equipFromInventory(int equipSlot)
    {
        equip((Equip)Game.player.rules.getSlotItems(equipSlot).elementAt(Game.player.rules.getSelectedIndex(equipSlot)));
    }

    public final void equipItemById(int itemIndex)
    {
        equip(Equip.create(side, itemIndex));
    }

    /**
     * Records the new item index in a per-slot stat: 60 for slot 0, 59 for 1, 61 for 2 and 63 for
     * 3. It then swaps the item objects. A slot outside 0..3 leaves stats untouched, but
     * equipped[equip.slot] would then be out of range.
     */
    public final void equip(Equip equip)
    {
        switch(equip.slot)
        {
            case 0:
                stats[60] = equip.itemIndex;
                short weaponIndex;
                // Weapon slot changes update skill-part 2 only after a stage exists. This uses the
                // new weapon, so the sprite shows the item being equipped.
                if(Stage.current != null && Game.player != null && (weaponIndex = equip.itemIndex) != 999)
                {
                    setPartFrame(2, weaponIndex, 0);
                }
                break;

            case 1:
                stats[59] = equip.itemIndex;
                break;

            case 2:
                stats[61] = equip.itemIndex;
                break;

            case 3:
                stats[63] = equip.itemIndex;
                break;
        }
        // The old item is removed before the new one is applied so its stat changes are undone
        // first. Applying first would stack both items' bonuses.
        if(equipped[equip.slot] != null)
        {
            equipped[equip.slot].remove(this);
        }
        equip.apply(this);
        equipped[equip.slot] = equip;
        rules.onEquip(equip);
    }

    /**
     * Sets one part entry of this unit's sprite. The parts are copied from the animation on first
     * use so the shared animation data is not changed.
     */
    public final void setPartFrame(int part, int item, int offset)
    {
        if(partFrames == null && props[6] != -1 && SpriteBank.animations[props[6]] != null)
        {
            partFrames = SpriteBank.animations[props[6]].copyParts();
        }
        if(partFrames == null)
        {
            return;
        }
        // Part numbers beyond the copied array are ignored instead of growing it.
        if(part < partFrames.length)
        {
            // The entry packs the item index in the high byte and the offset in the low byte. For
            // example, item 3 and offset 1 give 0x0301.
            partFrames[part] = (short)(item << 8 | offset & 0xff);
        }
    }

    /**
     * Adds i to stats[75]. Losses are reduced by stats[104] percent: for example i = -50 with
     * stats[104] = 20 gives -50 - (-1000 / 100) = -40. Gains are not scaled, and the result is
     * clamped to 0..stats[76].
     */
    public final void changeHp(int i)
    {
        if(i < 0 && stats[104] > 0)
        {
            i -= (i * stats[104]) / 100;
        }
        stats[75] += i;
        clampHp();
    }

    /**
     * Called once per update frame. Every Clock.fps frames it applies the regeneration amounts in
     * stats 65, 66 and 67 and clamps the result.
     */
    public final void tickFrame()
    {
        tickCount++;
        if((tickCount % Clock.fps) == 0)
        {
            recoverHp(stats[65]);
            recoverMp(stats[66]);
            stats[75] += stats[67];
            clampHp();
        }
    }

    public final void clampHp()
    {
        if(stats[75] < 0)
        {
            stats[75] = 0;
            return;
        }
        if(stats[75] > stats[76])
        {
            stats[75] = stats[76];
        }
    }

    /**
     * Reads entry 7 of the lookup table for this unit's animation id props[6]. setAction uses the
     * result as the sprint distance for action 11.
     */
    public final void updateRange()
    {
        attackRange = MathUtil.lookup(props[6], 7);
    }

    public final void setEffectId(int i)
    {
        stats[74] = i;
    }

    /**
     * Draws, in order: the pending one-shot effect, the afterimage trail when stats[70] is 2, the
     * buffs, the body, the spawn effect, and a blink while charging. Buffs go under the body when
     * SHIELD is set and over it otherwise.
     */
    public final Animation drawActor(Graphics g, int x, int y)
    {
        if(stats[74] >= 0)
        {
            Animation animation;
            (animation = SpriteBank.animations[6]).update(stats[74], effectFrame);
            // After update, a frame state of 0,0 means the effect has run out, so stats[74]
            // returns to -1 and nothing more is drawn.
            if(effectFrame[0] == 0 && effectFrame[1] == 0)
            {
                stats[74] = -1;
            } else
            {
                animation.draw(g, stats[74], effectFrame[0], x, y, false);
            }
        }
        if(stats[70] == 2)
        {
            // Snapshots the current frame, animation state, world position and facing into the
            // ring. Every frame with stats[70] == 2 overwrites the oldest of the three entries.
            trailCount++;
            trail[trailIndex + 0] = props[7];
            trail[trailIndex + 1] = animState[0];
            trail[trailIndex + 2] = props[8];
            trail[trailIndex + 3] = props[9];
            trail[trailIndex + 4] = props[15];
            trailIndex += 5;
            if(trailIndex == trail.length)
            {
                trailIndex = 0;
            }
            for(int k = 0; k < trail.length; k += 5)
            {
                // Trail entries hold world coordinates, so the camera offset is subtracted here.
                // Facing 0 is drawn as the flipped case.
                if(trail[k] != -1)
                {
                    SpriteBank.animations[props[6]].drawFrame(g, trail[k + 0], trail[k + 1], trail[k + 2] - Camera.getX(), trail[k + 3] - Camera.getY(), trail[k + 4] == 0, partFrames);
                }
            }

        }
        if(hasFlag(SHIELD))
        {
            updateBuffs(g, x, y);
        }
        Animation animation = super.drawActor(g, x, y);
        if(!hasFlag(SHIELD))
        {
            updateBuffs(g, x, y);
        }
        drawSpawnEffect(g);
        // chargeGlow is a static flag set in action 16, so any PlayerUnit drawn while it is set
        // blinks.
        if(chargeGlow)
        {
            blink(10);
        }
        return animation;
    }

    /**
     * A hit landing during action 15 is absorbed: the charge count is reset, action 16 starts, and
     * 0 is returned. Any other action takes damage through Unit.
     */
    public final int attackTarget(int i, int j, Enemy enemy)
    {
        if(isAction((short)15))
        {
            chargeCount = 0;
            setAction((short)16); //恢复原始的蓄力状态
            return 0;
        }
        return super.attackTarget(i, j, enemy);
    }

    /**
     * Resolves an enemy's hit on the player. It returns false in action 8, in actions 14, 16 and
     * 17, and in action 5 at comboIndex 3 or higher. Otherwise it returns true, even when damage
     * is skipped or comes to 0 or less and only that step is skipped.
     */
    public final boolean tryHitUnit(Enemy enemy)
    {
        if(props[3] == 5 && comboIndex >= 3 || props[3] == 17 || props[3] == 16 || props[3] == 14)
        {
            return false;
        }
        if(isAction((short)8))
        {
            return false;
        }
        // When the SHIELD bit is set in props[2], no damage is applied, but the code below still
        // runs.
        if((props[2] & SHIELD) != SHIELD)
        {
            if(attackTarget(enemy.getAttackPower(), getDefense(), enemy) <= 0)
            {
                return false;
            }
            if(hasFlag(Entity.DEAD))
            {
                setAction((short)8);
            } else
            {
                hitDirection = enemy.props[15];
                hitType = (byte)enemy.getHitType();
                onHit(enemy, hitType);
            }
        }
        // Each hit that gets this far adds 10 to stats[75] while it is below stats[76]. Without a
        // clamp here the value can overshoot stats[76] by up to 9.
        if(stats[75] < stats[76])
        {
            stats[75] += 10;
        }
        // Sets flag [3][0] once, when Settings.values[72] exceeds 1, slot 0 holds item 4 at grade
        // 3 and stats[5] is below stats[6].
        if(Settings.values[72] > 1 && Game.player.equipped[0].itemIndex == 4 && Game.player.equipped[0].grade == 3 && stats[5] < stats[6] && !Equip.flags[Game.player.equipped[0].itemIndex - 1][0])
        {
            Equip.flags[Game.player.equipped[0].itemIndex - 1][0] = true;
        }
        return true;
    }

    /**
     * Returns false while in action 8 or while the game is paused, so this unit cannot be targeted
     * then; other cases defer to Unit.
     */
    public final boolean canReachTarget(Hitbox hitbox)
    {
        if(isAction((short)8))
        {
            return false;
        }
        if(Game.paused)
        {
            return false;
        }
        return super.canReachTarget(hitbox);
    }

    /**
     * Every action change stops all running ActionController effects and ends any skill attack
     * flag. Every action except 8 gets a delay of 50 before super applies it.
     */
    public final void setAction(short s)
    {
        if(ActionController.activeCount > 0)
        {
            ActionController.stopAll();
        }
        skillAttacking = false;
        switch(s)
        {
            case 0:
                chargeCount = 0;
                chargeGlow = false;
                break;

            case 5:
                comboTimer = 0;
                break;

            case 11:
                updateRange();
                // Entering action 11 fixes the sprint end point once, attackRange pixels ahead of
                // the current position in the facing direction; updateSprintState then dashes
                // toward it.
                int k[] = MathUtil.projectTarget(props[15], props[8], props[9], attackRange);
                targetX = k[0];
                targetY = k[1];
                break;
        }
        if(s != 8)
        {
            setDelay((short)50);
        }
        super.setAction(s);
    }

    /**
     * Picks the sprite frame for the current action. Multi-step actions choose a step: combo
     * index, hurt step, move step or charge count. Nothing changes while controlLocked is true.
     */
    public final void playAnimation()
    {
        int i = 0;
        switch(props[3])
        {
            case 5:
                i = comboIndex;
                break;

            case 6:
                i = hurtStep;
                break;

            case 3:
                i = moveStep;
                break;

            case 16:
                i = chargeCount;
                break;

            // In action 17 chargeCount has already been incremented, so chargeCount 1 shows step
            // 0.
            case 17:
                i = chargeCount - 1;
                break;
        }
        if(!controlLocked)
        {
            if(props[3] < 0)
            {
                setFrame(props[7]);
                return;
            }
            if(frameData[props[3]].length <= 0)
            {
                return;
            }
            // Frames are stored as one pair per step, so the index is step * 2 + facing. For
            // example action 5, comboIndex 2 and facing 1 give index 5, which is frame 6.
            setFrame(frameData[props[3]][(i << 1) + getFacing()]);
        }
    }

    /**
     * Keeps the previous input code so syncState can tell that walking (1) has just stopped.
     */
    public final void pushActionState(byte i)
    {
        lastInputAction = inputAction;
        inputAction = i;
    }

    public final void setActionAndDirection(byte action, short direction)
    {
        pushActionState(action);
        setDirection(direction);
    }

    /**
     * Clears the input code (keeping the old one as lastInputAction) and zeroes the move, hurt and
     * charge steps. It does not reset comboIndex.
     */
    public final void resetCombo()
    {
        lastInputAction = inputAction;
        inputAction = -1;
        moveStep = 0;
        hurtStep = 0;
        chargeCount = 0;
    }

    /**
     * Counts every skill and skill-bar cooldown down by one frame, stopping at 0.
     */
    public final void tickCooldowns()
    {
        for(int i = 0; i < attackCooldowns.length; i++)
        {
            if(attackCooldowns[i] > 0)
            {
                attackCooldowns[i]--;
            }
        }

        for(int j = 0; j < skillCooldowns.length; j++)
        {
            if(skillCooldowns[j] > 0)
            {
                skillCooldowns[j]--;
            }
        }

    }

    public final void refreshState()
    {
        super.refreshState();
    }

    /**
     * Per-frame update. During hit stop (hitStop > 0) cooldowns, regeneration, input and the combo
     * timer are frozen, but the action logic still runs. The return value is true when Unit
     * handled the action or the unit is sprinting.
     */
    public final boolean updateActions()
    {
        Screen.refresh();
        // Input is read only in game state 4, without STUN, outside action 13 and when locks[2] is
        // clear.
        if(hitStop <= 0)
        {
            tickCooldowns();
            if(!hasFlag(Entity.DEAD | Entity.REMOVED))
            {
                tickFrame();
                if(Game.state == 4 && !hasFlag(STUN) && !isAction((short)13) && !locks[2])
                {
                    handleInput();
                }
            }
            // The post-increment means COMBO is cleared on the frame comboTimer moves from 13 to
            // 14, about 13 frames after the last hit. Skill steps hold the chain open.
            if(!skillAttacking && comboTimer++ > 12)
            {
                COMBO = 0;
            }
        }
        boolean flag = false;
        // Actions that Unit does not handle fall through to the player-only states 10 to 17 below.
        if(super.updateActions())
        {
            flag = true;
        } else
        {
            switch(props[3])
            {
                case 10:
                    updateAttackEnd();
                    break;

                case 11:
                    updateSprintState();
                    flag = true;
                    break;

                case 12:
                    updateFinishState();
                    break;

                case 13:
                    updateStunState();
                    break;

                case 14:
                    updateSwayState();
                    break;

                case 15:
                    updateGuardState();
                    break;

                case 16:
                    updateChargeState();
                    break;

                case 17:
                    updateDashState();
                    break;
            }
        }
        // Ends the tutorial pause once the action recorded after the required key press has
        // finished.
        if(Settings.tutorialActive && isActionDone() && pendingTutorialState == props[3])
        {
            Settings.tutorialActive = false;
            Settings.tutorialPaused = false;
            pendingTutorialState = -1;
        }
        return flag;
    }

    /**
     * Action 15 returns to idle when done. The key state is cleared so a held key does not start a
     * new action at once.
     */
    private void updateGuardState()
    {
        if(isActionDone())
        {
            setAction((short)0);
            Input.clearKeys();
        }
    }

    /**
     * Action 16 loop. Each new press of key 16384 starts a dash (action 17). The first two dashes
     * cost skill 3's value 16 from stats[75] unless weapon 5 or 6 is equipped or stats[75] is
     * below 33.
     */
    private void updateChargeState()
    {
        chargeGlow = true;
        if(isActionDone())
        {
            setAction((short)0);
            Input.clearKeys();
            chargeGlow = false;
            return;
        }
        // From the second charge on, the unit turns to the pressed direction before dashing.
        if(Input.isPressed(16384))
        {
            chargeGlow = true;
            if(chargeCount > 0)
            {
                face(getInputDirection());
            }
            if(chargeCount++ < 2 && Game.player.equipped[0].itemIndex != 5 && Game.player.equipped[0].itemIndex != 6 && stats[75] >= 33)
            {
                changeHp(-skills.getValue(3, 16));
            }
            setAction((short)17);
        }
    }

    /**
     * Action 17. On the hit frame it moves forward and attacks. When done, it returns to action 16
     * only while chargeCount <= 2 and chargeCount <= skill 3 level - 2: at level 4 two dashes
     * chain, at level 3 only one.
     */
    private void updateDashState()
    {
        if(isActionDone())
        {
            if(chargeCount <= 2 && chargeCount <= Game.player.skills.getLevel(3) - 2)
            {
                setAction((short)16);
            } else
            {
                setAction((short)0);
            }
            Input.clearKeys();
            return;
        }
        if(isHitFrame())
        {
            int i;
            // The dash distance is speed * 30 and only applies from 120 up. For example, speed 5
            // gives 150, cut to 10 pixels short of the map edge when that edge is nearer.
            if((i = getSpeed() * 30) >= 120)
            {
                int step;
                if(getFacing() == 1 && getX() < i)
                {
                    i = getX() - 10;
                } else
                if(getFacing() == 0 && Map.getWidth() - getX() < i)
                {
                    i = (Map.getWidth() - getX()) - 10;
                }
                // Probes every 8 pixels along the path. The first blocked tile or disallowed zone
                // point at 8 * j cuts the distance to 8 * j - 10; for example, a wall at the third
                // probe gives 24 - 10 = 14.
                step = i >> 3;
                for(int j = 1; j <= step; j++)
                {
                    int k = j << 3;
                    int offset = getFacing() == 1 ? -k : k;
                    int x = props[8] + offset;
                    short y = props[9];
                    if((Map.getTile(x, y) > 0 || zone != null && zone.enabled && !zone.allows(this, x, y)))
                    {
                        System.out.println("step = " + k);
                        i = k - 10; //进入墙壁 减去10像素向后 当做撞墙了
                        break;
                    }
                }
                // Facing 1 moves toward smaller x, facing 0 toward larger x, matching the edge
                // checks above.
                setPosition(getX() + (getFacing() == 1 ? -i : i), getY());
            }
            // The damage stat is forced to 100 during the dash hits and is restored right after,
            // buffs included.
            int savedDamage = stats[32];
            stats[32] = 100;
            // Hit count for this dash strike depends on the charge step and skill 3 level: step 1
            // gives 6 at level 1 and 10 otherwise, step 2 gives 5, and step 3 gives 3 at level 4
            // and 5 otherwise.
            if(chargeCount == 1)
            {
                if(Game.player.skills.getLevel(3) == 1)
                {
                    stats[31] = 6;
                } else
                {
                    stats[31] = 10;
                }
            } else
            if(chargeCount == 2)
            {
                stats[31] = 5;
            } else
            if(chargeCount == 3)
            {
                if(Game.player.skills.getLevel(3) == 4)
                {
                    stats[31] = 3;
                } else
                {
                    stats[31] = 5;
                }
            }
            attackNearbyEnemies();
            stats[32] = savedDamage;
        }
    }

    /**
     * Action 13 returns to idle once its animation has played out; checkLevelUp starts this action
     * on each level gained.
     */
    private void updateStunState()
    {
        if(isAnimationDone())
        {
            setAction((short)0);
        }
    }

    private void updateSwayState()
    {
        if(isAnimationDone())
        {
            setAction((short)0);
        }
    }

    /**
     * Ends the game once the death animation has finished playing.
     */
    public final void updateDeathState()
    {
        if(isAnimationDone())
        {
            Game.gameOver();
        }
    }

    /**
     * While controlLocked, any input code other than 1 or 3 is dropped to -1.
     */
    public final void restrictInput()
    {
        if(controlLocked && inputAction != 1 && inputAction != 3)
        {
            inputAction = -1;
        }
    }

    public final void updateAttackEnd()
    {
        if(isActionDone())
        {
            setAction((short)0);
        }
    }

    /**
     * While in action 3, asks pickUpItem to collect in the facing direction; in any other action
     * it does nothing.
     */
    public final void updateMoveState()
    {
        if(props[3] != 3)
        {
            return;
        }
        pickUpItem(props[15]);
    }

    /**
     * Returns the enemy with the smallest horizontal distance among active, living, kind-1 Enemy
     * entities that isTargetAhead accepts, or null when none qualifies. Vertical distance only
     * matters through that filter.
     */
    public final Enemy findNearestEnemy()
    {
        Enemy enemy = null;
        int i = 999999;
        for(int j = 0; j < Game.enemyCount; j++)
        {
            Entity entity2;
            if((entity2 = Game.findEntity(Game.enemyIds[j])) == null || !entity2.isKind(1) || !entity2.hasFlag(Entity.ACTIVE) || entity2.hasFlag(Entity.DEAD | Entity.REMOVED) || !(entity2 instanceof Enemy) || !isTargetAhead(entity2))
            {
                continue;
            }
            int k;
            // Strict less-than keeps the first enemy found when two are at equal distance.
            if(i > (k = Math.abs(entity2.props[8] - props[8])))
            {
                i = k;
                enemy = (Enemy)entity2;
            }
        }

        return enemy;
    }

    /**
     * Ahead means on the side the unit faces: smaller x for facing 1, larger x for facing 0. The
     * target must also be less than 80 pixels away vertically; equal x is never ahead.
     */
    public final boolean isTargetAhead(Entity entity)
    {
        int i;
        if((((i = getFacing()) == 1 && entity.props[8] < props[8]) || (i == 0 && entity.props[8] > props[8])) && Math.abs(entity.props[9] - props[9]) < 80)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Action 11. Each hit frame dashes toward the target point fixed in setAction and strikes
     * whatever overlaps; it then goes idle when done.
     */
    private void updateSprintState()
    {
        if(isHitFrame())
        {
            dashTo(props[15], getSpeed(), targetX, targetY);
            attackNearbyEnemies();
        }
        if(isActionDone())
        {
            setAction((short)0);
        }
    }

    /**
     * Starts the skill step queued in inputAction (5, 6 or 7 become comboIndex 3, 4 or 5) while an
     * attack runs. Skill steps in progress or the BLOCK flag stop it.
     */
    private void checkAutoAttack()
    {
        if(hasFlag(BLOCK) || skillAttacking)
        {
            return;
        }
        switch(inputAction)
        {
            case 5:
                if(!hasFlag(BLOCK) && !controlLocked)
                {
                    comboIndex = 3;
                    setAction((short)5);
                    break;
                }
                return;

            case 6:
                if(!hasFlag(BLOCK) && !controlLocked)
                {
                    comboIndex = 4;
                    setAction((short)5);
                    break;
                }
                return;

            case 7:
                if(!hasFlag(BLOCK) && !controlLocked)
                {
                    comboIndex = 5;
                    setAction((short)5);
                    break;
                }
                return;

            case 4:
                return;
        }
    }

    /**
     * Action 5 per frame. On the hit frame it sets the hit count in stats[31] and strikes the
     * nearest targets. When the step ends, it either chains the next basic step, returns to idle,
     * or closes the skill.
     */
    public final void updateAttackState()
    {
        if(controlLocked)
        {
            setAction((short)0);
            return;
        }
        // Combo indices 3..5 are skill steps started by inputs 5..7; lower indices are the basic
        // chain.
        skillAttacking = comboIndex >= 3;
        checkAutoAttack();
        if(isHitFrame())
        {
            target = findNearestEnemy();
            stats[31] = 1;
            // Basic combo steps below stats[94] take their hit count from comboHitCounts, picked by
            // Settings.values[79]. Without the table entry the count is 1, and skill steps always
            // use 2.
            if(comboIndex < stats[94])
            {
                // For example, with Settings.values[79] = 0, step 2 makes 2 hits and steps 0 and 1
                // make 1.
                stats[31] = comboHitCounts[Settings.values[79]][comboIndex];
            }
            updateAttackBox();
            // Set after updateAttackBox, so the box uses the table count while the strikes below
            // use 2.
            if(skillAttacking)
            {
                stats[31] = 2;
            }
            // A landed hit freezes updates for getHitStop frames when that value is positive; see
            // the hitStop check in updateActions.
            if(attackNearbyEnemies() > 0)
            {
                int i;
                if((i = getHitStop()) > 0)
                {
                    hitStop = i;
                }
                // Sets flag [4][0] once, when Settings.values[72] exceeds 1, weapon 5 at grade 3
                // is equipped, the selected item 23 has grade 2 and the hit count is under 3.
                if(Settings.values[72] > 1 && Game.player.equipped[0].itemIndex == 5 && Game.player.equipped[0].grade == 3 && Game.player.rules.hasItem(23) && ((Equip)(Game.player.rules.items.elementAt(Game.player.rules.getSelectedIndex(23)))).grade == 2 && stats[31] < 3 && !Equip.flags[Game.player.equipped[0].itemIndex - 1][0])
                {
                    Equip.flags[Game.player.equipped[0].itemIndex - 1][0] = true;
                }
            }
        }
        if(isActionDone())
        {
            if(skillAttacking)
            {
                skillAttacking = false;
                activeSkill = -1;
                setAction((short)0);
            } else
            if(inputAction == 4)
            {
                // The basic chain continues only while input 4 (attack pressed during the step) is
                // queued. With stats[94] = 3, steps 0, 1 and 2 play and the third finish resets
                // the chain to idle.
                if(++comboIndex >= stats[94])
                {
                    Input.clearKeys();
                    comboIndex = 0;
                    setAction((short)0);
                } else
                {
                    setAction((short)5);
                }
            } else
            {
                setAction((short)0);
            }
        }
        super.updateAttackState();
    }

    /**
     * Hit type 2 makes the unit fall, any other type knocks it back. After the animation, hurt
     * step 2 leads to action 12 and other steps to idle, and hurt step and combo index reset.
     */
    public final void updateHurtState()
    {
        switch(hitType)
        {
            case 2:
                fallDown();
                break;

            default:
                knockBack();
                break;
        }
        if(isAnimationDone())
        {
            if(hurtStep == 2)
            {
                setAction((short)12);
            } else
            {
                setAction((short)0);
            }
            hurtStep = 0;
            comboIndex = 0;
        }
        super.updateHurtState();
    }

    /**
     * Action 12 returns to idle once its animation finishes.
     */
    public final void updateFinishState()
    {
        if(isAnimationDone())
        {
            setAction((short)0);
        }
    }

    /**
     * Returns -1 at the level cap of 99; otherwise it returns the level after any gains, which is
     * the old level if none.
     */
    public final int checkLevelUp()
    {
        if(stats[9] >= 99) // max level
        {
            return -1;
        }
        // For example, level 1 with threshold 90 and 300 experience passes 90 to reach level 2
        // (threshold 200) and then level 3 (threshold 330), where it stops.
        int i = stats[9];
        // This loops so one large gain can pass several levels. setLevel raises stats[11] each
        // time, which ends the loop, as does reaching the cap.
        while(stats[10] >= stats[11] && stats[9] < 99)
        {
            i++;
            // Each level gained turns the unit to facing 0, shows a message and starts action 13
            // unless it is already running.
            props[15] = 0;
            showMessage(0, "升至" + i + "级");
            setLevel(i);
            if(props[3] != 13)
            {
                setAction((short)13);
            }
        }

        return i;
    }

    /**
     * Moves to level i and adds the difference to the growth stats: 12 per level to stats[6], 7 to
     * stats[8], 3 to stats[22] and 1 to stats[23]. Nothing changes once level 99 is reached.
     */
    public final void setLevel(int i)
    {
        if(stats[9] >= 99)
        {
            return;
        }
        int j = i - stats[9];
        stats[9] = i;
        stats[6] += 12 * j;
        stats[8] += 7 * j;
        stats[5] = getMaxHp();
        stats[7] = getMaxMp();
        stats[22] += 3 * j;
        stats[23] += j;
        // Experience needed for the next level: level 2 gives (20 + 80) * 2 = 200.
        stats[11] = (10 * i + 80) * i;
        // Adds (i - 1) / 5 + 1 points: levels 1 to 5 give 1, levels 6 to 10 give 2.
        stats[58] += (i - 1) / 5 + 1;
    }

    /**
     * Strikes every solid, active or awake, living kind-1 Enemy whose body box overlaps the attack
     * box and whose position is inside Camera.bounds. It returns how many accepted the hit, and 0
     * when there is no attack box.
     */
    public final int attackNearbyEnemies()
    {
        short box[];
        if((box = getAttackBox()) == null)
        {
            return 0;
        }
        int i = 0;
        Enemy enemy = null;
        for(int j = 0; j < Game.entityCount; j++)
        {
            Entity entity;
            short targetBox[];
            // Also requires bit 1 in Game.typeFlags for the entity type in props[0]. Entities are
            // taken in drawOrder.
            if((entity = Game.entities[Game.drawOrder[j]]) == null || !entity.hasFlag(Entity.SOLID) || !entity.hasFlag(Entity.ACTIVE | Entity.AWAKE) || (Game.typeFlags[entity.props[0]] & 1) != 1 || entity.hasFlag(Entity.DEAD) || entity.hasFlag(Entity.REMOVED))
            {
                continue;
            }
            if((targetBox = entity.getBodyBox()) == null)
            {
                continue;
            }
            if(!entity.isKind(1) || !Drawer.intersects(box, targetBox) || !Drawer.contains(entity.getX(), entity.getY(), Camera.bounds) || !(entity instanceof Enemy))
            {
                continue;
            }
            target = (Enemy)entity;
            // target ends up as the last enemy struck, which drawTargetHp then shows.
            if(target.takeHit(this))
            {
                i++;
                healEffectActive = target.hasHitResult((byte)2);

                // A kill adds 5 to stats[75], capped at stats[76]. A surviving enemy gets a hit
                // effect instead.
                if(entity.hasFlag(Entity.DEAD)) // kill bonus
                {
                    stats[75] += 5;
                    stats[75] = Math.min(stats[75], stats[76]);
                } else
                {
                    int effectId = 0;
                    if(Settings.values[79] == 0)
                    {
                        // In mode 0 the effect alternates 8 and 9 with comboTimer's parity, and
                        // result 2 shows 7. Other modes use 10, with 11 for result 2.
                        effectId = 8 + comboTimer % 2;
                        if(target != null && target.hasHitResult((byte)2))
                        {
                            effectId = 7;
                        }

                    } else
                    {
                        effectId = 10;
                        if(target != null && target.hasHitResult((byte)2))
                        {
                            effectId = 11;
                        }

                    }
                    target.showHitEffect(effectId);
                }
            }
        }

        if(i > 0)
        {
            // Hits add to COMBO only if the previous hit was under 12 frames ago; the first hit
            // after a gap restarts the timer but does not add to COMBO.
            if(comboTimer < 12)
            {
                COMBO += i;
            }
            comboTimer = 0;
            // Basic steps (comboIndex below 3) restore 5 of stats[75] per enemy hit, and this sum
            // is not capped at stats[76].
            if(comboIndex < 3 && stats[75] < stats[76])
            {
                stats[75] += 5 * i;
            }
        }
        return i;
    }

    /**
     * Draws the combo counter at the top right once COMBO is above 0. The label image depends on
     * Settings.values[79], and the digits are right-aligned 4 pixels left of it.
     */
    public final void drawCombo(Graphics g)
    {
        if(zhanImage == null)
        {
            zhanImage = Drawer.loadImage("zhan");
        }
        if(jiImage == null)
        {
            jiImage = Drawer.loadImage("ji");
        }
        if(comboDigitImage == null)
        {
            comboDigitImage = Drawer.loadImage("num3");
        }
        if(COMBO > 0)
        {
            Image image = Settings.values[79] == 0 ? zhanImage : jiImage;
            g.drawImage(image, 238, 80, Graphics.BOTTOM | Graphics.RIGHT);
            Drawer.drawNumber(g, comboDigitImage, String.valueOf(COMBO), 238 - image.getWidth() - 4, 78, Graphics.BOTTOM | Graphics.RIGHT, 1, 0, 11);
        }
    }

    /**
     * Draws the HP bar of the current target as stacked layers, each worth 1000 points, or 2000
     * for kind-4 targets. It shows nothing when the target is missing, removed, hidden or not kind
     * 6.
     */
    public final void drawTargetHp(Graphics g)
    {
        if(target == null || target.hasFlag(Entity.REMOVED) || !target.visible || !target.isKind(6))
        {
            return;
        }
        boolean flag = target.isKind(4);
        Layout.draw(g, 2, flag ? 2 : 6);
        short rect[] = Layout.getRect(2, flag ? 3 : 13);
        int i = flag ? 2000 : 1000;
        // Full layers and the remainder: for example 2500 HP with 1000 per layer gives 2 full
        // layers plus 500, counted as 3 layers.
        int j = target.stats[5] / i;
        int k = target.stats[5] % i;
        if(k > 0 && j > 0)
        {
            j++;
        }
        int l = j;
        // With more than one layer, the layer below is drawn full in the previous colour. For 3
        // layers l = 2 % 5 = 2, so the background uses colour 1 and the top part colour 2. An l of
        // 0 wraps to the last colour.
        if(j > 1)
        {
            l = (j - 1) % hpBarColorCount;
            Drawer.fillRect(g, rect, hpBarColors[l <= 0 ? hpBarColorCount - 1 : l - 1]);
        }
        // The top layer is drawn in proportion to the remainder (500 of 1000 fills half the
        // width); an exact multiple fills the whole bar.
        if(k > 0)
        {
            Drawer.fillBox(g, rect[0], rect[1], (rect[2] * k) / i, rect[3], hpBarColors[l]);
        } else
        if(target.stats[5] > 0)
        {
            Drawer.fillRect(g, rect, hpBarColors[l]);
        }
        // The layer count is printed as "x" followed by the count, for example "x3", only when
        // more than one layer remains.
        if(j > 1)
        {
            if(num2Image == null)
            {
                num2Image = Drawer.loadImage("num2");
            }
            if(num1Image == null)
            {
                num1Image = Drawer.loadImage("num1");
            }
            Image image = flag ? num1Image : num2Image;
            rect = Layout.getRect(2, flag ? 4 : 17);
            Drawer.drawNumber(g, image, "x" + j, rect[0] + rect[2], rect[1] + rect[3], Graphics.BOTTOM | Graphics.RIGHT, 1, 0, 11);
        }
        int mountIcon;
        if(target instanceof Mount && (mountIcon = ((Mount)target).stats[81]) >= 0)
        {
            if(targetEffect == null)
            {
                targetEffect = new ActionController();
            }
            targetEffect.animId = 6;
            targetEffect.frame = mountIcon;
            rect = Layout.getRect(2, flag ? 14 : 12);
            targetEffect.drawAt(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
        }
    }

    /**
     * Only in actions 0, 3 and 10, a double-tapped direction mask queues input 2 with the matching
     * direction. The sprint then starts at once and the combo is reset, and true tells handleInput
     * to skip its other handling.
     */
    private final boolean checkSprintInput()
    {
        if(!enable)
        {
            return false;
        }
        if(props[3] == 0 || props[3] == 3 || props[3] == 10)
        {
            if(Input.isDoubleTap(1))
            {
                setActionAndDirection((byte)2, (short)2);
            } else
            if(Input.isDoubleTap(2))
            {
                setActionAndDirection((byte)2, (short)3);
            } else
            if(Input.isDoubleTap(4))
            {
                setActionAndDirection((byte)2, (short)1);
            } else
            if(Input.isDoubleTap(8))
            {
                setActionAndDirection((byte)2, (short)0);
            } else
            if(Input.isDoubleTap(5))
            {
                setActionAndDirection((byte)2, (short)5);
            } else
            if(Input.isDoubleTap(6))
            {
                setActionAndDirection((byte)2, (short)7);
            } else
            if(Input.isDoubleTap(9))
            {
                setActionAndDirection((byte)2, (short)4);
            } else
            if(Input.isDoubleTap(10))
            {
                setActionAndDirection((byte)2, (short)6);
            }
            if(inputAction == 2)
            {
                syncState();
                resetCombo();
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Reads the keys for this frame in priority order: the required tutorial key, the two
     * quick-item keys, sprint, skill keys, then the action-specific handling. In actions 10, 11,
     * 15, 16 and 17 only the first three are checked.
     */
    public final void handleInput()
    {
        // a required key must be pressed before other input is handled
        if(lastInputKey > 0)
        {
            // While the key is still required, any other key opens a dialog naming it and input
            // stops here. Nothing happens while a dialog is open or Input is not ready.
            if(Dialog.visible)
            {
                return;
            }
            if(!Input.isReady())
            {
                return;
            }
            if(!Input.isPressed(lastInputKey))
            {
                Dialog.show("请按" + Input.getKeyName(lastInputKey) + "！", "确定", null, 1);
                return;
            } else
            {
                lastInputKey = -999;
            }
        }
        if(Input.isPressed(1024))
        {
            Rules.useQuickItem(0);
            return;
        }
        if(Input.isPressed(2048))
        {
            Rules.useQuickItem(1);
            return;
        }
        // A successful sprint also returns here; syncState has already started it.
        if(!checkSprintInput() && props[3] != 11 && props[3] != 15 && props[3] != 10 && props[3] != 16 && props[3] != 17) // 蓄力状态也要屏蔽
        {
            int i;
            // A bound skill key takes priority over movement and basic attacks this frame.
            if((i = findPressedKey()) >= 0)
            {
                performAttack(i);
                return;
            }
            // Clears the input code before the cases below set a new one, so frames with no
            // matching key end in idle through syncState.
            resetCombo();
            if(Input.isPressed(512))
            {
                if(stats[13] == 14)
                {
                    specialTriggered = true;
                    pushActionState((byte)10);
                }
                Input.clearKeys();
            }
            // Chooses the next input from the current action: idle and walking can attack or move,
            // action 5 queues input 4 to chain the combo, and actions 6, 11, 18, 19 and 20 keep
            // their own input so syncState keeps them running.
            switch(props[3])
            {
                case 0:
                    if(Input.isPressed(16384) || Input.isPressed(128) || Input.isHeld(16384))
                    {
                        startAttackInput();
                    } else
                    {
                        tryMoveInput();
                    }
                    break;

                case 5:
                    setActionAndDirection((byte)3, props[15]);
                    // During an attack, pressing attack again allows a left or right turn and
                    // queues input 4, which updateAttackState reads to chain the next step.
                    if(Input.isPressed(128) || Input.isPressed(16384) || Input.isHeld(16384))
                    {
                        applyDirectionInput((byte)0);
                        setActionAndDirection((byte)4, props[15]);
                    }
                    if(props[15] != props[15] && props[15] != -1)
                    {
                        short savedAnim1 = animState[1];
                        short savedAnim0 = animState[0];
                        face(props[15]);
                        animState[1] = savedAnim1;
                        animState[0] = savedAnim0;
                    }
                    break;

                // While walking toward a target in range, input stays -1, so syncState picks
                // action 10 if the previous input was a walk and idle otherwise.
                case 3:
                    if(target != null && isInRange(target.getBodyBox()) && Input.isHeld(Codes.toKeyMask(directionTo(target, 2))))
                    {
                        break;
                    }
                    if(Input.isHeld(16384))
                    {
                        startAttackInput();
                    } else
                    {
                        tryMoveInput();
                    }
                    break;

                case 11:
                    pushActionState((byte)2);
                    break;

                case 6:
                    pushActionState((byte)8);
                    break;

                case 18:
                    pushActionState((byte)10);
                    break;

                case 19:
                    pushActionState((byte)11);
                    break;

                case 20:
                    pushActionState((byte)12);
                    break;
            }
            syncState();
            // -999 marks that the required key has been pressed, so the action just started
            // becomes the one whose end clears the tutorial pause.
            if(lastInputKey == -999)
            {
                pendingTutorialState = props[3];
            }
            return;
        } else
        {
            return;
        }
    }

    /**
     * Starts the first basic combo step (input 3) in the current facing and clears any active
     * skill so getAttackPower adds no skill bonus.
     */
    private void startAttackInput()
    {
        if(!enable)
        {
            return;
        }
        activeSkill = -1;
        setActionAndDirection((byte)3, props[15]);
    }

    /**
     * Maps inputAction to an action and only calls setAction when the action changes, because
     * setAction resets the delay and effects. Attack inputs 3, 5, 6 and 7 are refused under BLOCK
     * or controlLocked.
     */
    private void syncState()
    {
        switch(inputAction)
        {
            // No input after a walk (lastInputAction 1) goes to action 10 rather than straight to
            // idle.
            case -1:
            case 0:
                if(lastInputAction == 1)
                {
                    if(!isAction((short)10))
                    {
                        setAction((short)10);
                    }
                } else
                if(!isAction((short)0))
                {
                    setAction((short)0);
                }
                break;

            case 1:
                if(!isAction((short)3))
                {
                    setAction((short)3);
                }
                break;

            case 2:
                if(!isAction((short)11))
                {
                    setAction((short)11);
                }
                break;

            // A basic attack starts at step 0 only when not already attacking, so pressing attack
            // during a step does not restart it.
            case 3:
                if(!hasFlag(BLOCK) && !isAction((short)5) && !controlLocked)
                {
                    comboIndex = 0;
                    setAction((short)5);
                }
                break;

            case 5:
                if(!hasFlag(BLOCK) && !controlLocked)
                {
                    comboIndex = 3;
                    setAction((short)5);
                }
                break;

            case 6:
                if(!hasFlag(BLOCK) && !controlLocked)
                {
                    comboIndex = 4;
                    setAction((short)5);
                }
                break;

            case 7:
                if(!hasFlag(BLOCK) && !controlLocked)
                {
                    comboIndex = 5;
                    setAction((short)5);
                }
                break;

            case 13:
                if(!isAction((short)15))
                {
                    setAction((short)15);
                }
                break;

            case 10:
                if(!isAction((short)18))
                {
                    setAction((short)18);
                }
                break;

            case 11:
                if(!isAction((short)19))
                {
                    setAction((short)19);
                }
                break;

            case 12:
                if(!isAction((short)20))
                {
                    setAction((short)20);
                }
                break;
        }
        // When the facing changes, the frame is picked again at once rather than waiting for the
        // next animation step.
        if(getDirection() != drawnDirection)
        {
            playAnimation();
            setDirection(getDirection());
        }
    }

    /**
     * Mode 0 turns only left or right, mode 1 also allows up and down with vertical keys checked
     * first, and mode 2 allows eight directions. If no key matches, the direction is unchanged.
     */
    private void applyDirectionInput(byte i)
    {
        switch(i)
        {
            case 0:
                if(Input.isDown(4) || Input.isDown(6) || Input.isDown(5))
                {
                    setDirection(1);
                    return;
                }
                if(Input.isDown(8) || Input.isDown(10) || Input.isDown(9))
                {
                    setDirection(0);
                    return;
                }
                break;

            case 1:
                if(Input.isDown(1))
                {
                    setDirection(2);
                    return;
                }
                if(Input.isDown(2))
                {
                    setDirection(3);
                    return;
                }
                if(Input.isDown(4) || Input.isDown(6) || Input.isDown(5))
                {
                    setDirection(1);
                    return;
                }
                if(Input.isDown(8) || Input.isDown(10) || Input.isDown(9))
                {
                    setDirection(0);
                    return;
                }
                break;

            case 2:
                if(Input.isDown(1))
                {
                    setDirection(2);
                    return;
                }
                if(Input.isDown(2))
                {
                    setDirection(3);
                    return;
                }
                if(Input.isDown(4))
                {
                    setDirection(1);
                    return;
                }
                if(Input.isDown(8))
                {
                    setDirection(0);
                    return;
                }
                if(Input.isDown(32) || Input.isDown(5))
                {
                    setDirection(5);
                    return;
                }
                if(Input.isDown(256) || Input.isDown(6))
                {
                    setDirection(7);
                    return;
                }
                if(Input.isDown(64) || Input.isDown(9))
                {
                    setDirection(4);
                    return;
                }
                if(Input.isDown(512) || Input.isDown(10))
                {
                    setDirection(6);
                    return;
                }
                break;
        }
    }

    /**
     * Queues walking (input 1) in the held direction unless a sprint was queued this frame or
     * autoMove is off.
     */
    private void tryMoveInput()
    {
        if(inputAction == 2)
        {
            return;
        }
        if(!autoMove)
        {
            return;
        }
        // Masks 5, 9, 6 and 10 are each the sum of two of 1, 2, 4 and 8, and are tested first so
        // they are chosen before the single masks.
        if(Input.isDown(5))
        {
            setActionAndDirection((byte)1, (short)5);
        } else
        if(Input.isDown(9))
        {
            setActionAndDirection((byte)1, (short)4);
        } else
        if(Input.isDown(6))
        {
            setActionAndDirection((byte)1, (short)7);
        } else
        if(Input.isDown(10))
        {
            setActionAndDirection((byte)1, (short)6);
        } else
        if(Input.isDown(1))
        {
            setActionAndDirection((byte)1, (short)2);
        } else
        if(Input.isDown(2))
        {
            setActionAndDirection((byte)1, (short)3);
        } else
        if(Input.isDown(4))
        {
            setActionAndDirection((byte)1, (short)1);
        } else
        if(Input.isDown(8))
        {
            setActionAndDirection((byte)1, (short)0);
        }
    }

    /**
     * Uses skill i. A locked skill queues input 0, and BLOCK shows a message and stops. When the
     * skill is ready, its cooldown (value 13 seconds * Clock.fps frames) and cost are applied and
     * its input code is queued.
     */
    private void performAttack(int i)
    {
        if(skillAttacking)
        {
            return;
        }
        // Skills 0 to 3 queue inputs 5, 6, 7 and 13. Skill 0 costs stats[75] through changeHp,
        // skills 1 and 2 take their MP cost from stats[7], and skill 3 costs nothing here.
        if(!skills.isUnlocked(i))
        {
            pushActionState((byte)0);
            return;
        }
        if(hasFlag(BLOCK))
        {
            showMessage(-1, "当前地图不能攻击");
            return;
        }
        if(canUseAttack(i))
        {
            activeSkill = i;
            // For example, a value 13 of 2 at 30 fps gives 60 frames before the skill is ready
            // again.
            cooldown = (short)(skills.getValue(i, 13) * Clock.fps);
            switch(i)
            {
                default:
                    break;

                case 0:
                    inputAction = 5;
                    changeHp(-skills.getValue(i, 16));
                    break;

                case 1:
                    inputAction = 6;
                    stats[7] -= skills.getMpCost(i);
                    break;

                case 2:
                    inputAction = 7;
                    stats[7] -= skills.getMpCost(i);
                    break;

                case 3:
                    inputAction = 13;
                    break;
            }
            attackCooldowns[i] = cooldown;
        }
        // When Settings.values[72] exceeds 1, one per-weapon flag may be set: weapon 2 when
        // stats[7] < stats[8], weapon 3 when stats[75] < stats[76] or skill 3 is used, and weapon
        // 5 when either holds. Each is set only once.
        if(Settings.values[72] > 1)
        {
            if(Game.player.equipped[0].itemIndex == 2 && Game.player.equipped[0].grade == 3 && stats[7] < stats[8] && !Equip.flags[Game.player.equipped[0].itemIndex - 1][0])
            {
                Equip.flags[Game.player.equipped[0].itemIndex - 1][0] = true;
            } else
            if(Game.player.equipped[0].itemIndex == 3 && Game.player.equipped[0].grade == 3 && (stats[75] < stats[76] || i == 3) && !Equip.flags[Game.player.equipped[0].itemIndex - 1][0])
            {
                Equip.flags[Game.player.equipped[0].itemIndex - 1][0] = true;
            } else
            if(Game.player.equipped[0].itemIndex == 5 && Game.player.equipped[0].grade == 3 && (stats[75] < stats[76] || stats[7] < stats[8]) && !Equip.flags[Game.player.equipped[0].itemIndex - 1][0])
            {
                Equip.flags[Game.player.equipped[0].itemIndex - 1][0] = true;
            }
        }
        // Runs even when the skill was still cooling down, so the previous input code still drives
        // the action.
        syncState();
    }

    private final boolean canUseAttack(int i)
    {
        return attackCooldowns[i] <= 0;
    }

    /**
     * Experience from a defeated entity. For example, player level 5, enemy level 3 and enemy
     * value 30 give ((30 / 3 * 3) >> 1) + 1 = 16; with Settings.values[72] = 1 that is 3 * 8 = 24,
     * and 4/5 of it adds 19.
     */
    public final void gainExp(Entity entity)
    {
        int i = stats[9] - entity.stats[9];
        int j = entity.stats[10];
        if(i > 0)
        {
            // The scaling only applies when the player is above the entity's level. A lower or
            // equal level keeps the full base value.
            j = ((j / (i + 1) * 3) >> 1) + 1;
        }
        // doubleExp doubles the amount before the 4/5 factor, so 24 becomes 48 and adds 38.
        int k = (Settings.values[72] + 2) * (j >> 1);
        if(doubleExp)
        {
            k <<= 1;
        }
        stats[10] += (k * 4) / 5;
        checkLevelUp();
    }

    /**
     * Writes the unit's saved state. load reads the same fields in the same order, so any change
     * here must be made there too.
     */
    public final void save(DataOutputStream dos)
            throws Exception
    {
        Drawer.writeShorts(props, dos);
        Drawer.writeInts(stats, dos);
        dos.writeInt(tickCount);
        dos.writeInt(Dialog.progressIndex);
        Drawer.writeInts(Dialog.progressData, dos);
        Drawer.writeShorts(Equip.stock, dos);
        Drawer.writeShorts(Equip.progress, dos);
        rules.save(dos);
        Rules.saveShared(dos);
        saveItems(equipped, dos);
        Drawer.writeShortTable(skills.levels, dos);
        saveKeys(dos);
        Drawer.writeShortTable(buffFrames, dos);
        Drawer.writeShorts(buffTimers, dos);
        Drawer.writeShorts(buffCooldowns, dos);
        Drawer.writeShortTable(buffStats, dos);
        Drawer.writeInts(attackCooldowns, dos);
        Drawer.writeInts(skillCooldowns, dos);
        dos.writeBoolean(controlLocked);
    }

    public final void load(DataInputStream dis)
            throws Exception
    {
        moveStep = 0;
        // Clears the required tutorial key so input is not held back after loading.
        lastInputKey = -1;
        props = Drawer.readShorts(dis);
        stats = Drawer.readInts(dis);
        tickCount = dis.readInt();
        Dialog.progressIndex = dis.readInt();
        Dialog.progressData = Drawer.readInts(dis);
        Equip.stock = Drawer.readShorts(dis);
        Equip.progress = Drawer.readShorts(dis);
        rules.load(dis);
        Rules.loadShared(dis);
        loadItems(equipped, dis);
        skills.levels = Drawer.readShortTable(dis);
        loadKeys(dis);
        buffFrames = Drawer.readShortTable(dis);
        buffTimers = Drawer.readShorts(dis);
        buffCooldowns = Drawer.readShorts(dis);
        buffStats = Drawer.readShortTable(dis);
        attackCooldowns = Drawer.readInts(dis);
        skillCooldowns = Drawer.readInts(dis);
        controlLocked = dis.readBoolean();
        // If the loaded stats[5] is 0 or less, recoverHp(100) is applied before idle starts. The
        // unit is then made active and solid again.
        if(stats[5] <= 0)
        {
            recoverHp(100);
        }
        setAction((short)0);
        setFlag(Entity.ACTIVE);
        setFlag(Entity.SOLID);
    }

    /**
     * Writes a tag per slot: 0 for empty, 1 followed by the Skill id and its data, or 2 followed
     * by the Equip item index and its data.
     */
    public final void saveItems(Object items[], DataOutputStream dos)
            throws Exception
    {
        for(int i = 0; i < items.length; i++)
        {
            Object obj;
            if((obj = items[i]) != null)
            {
                if(obj instanceof Skill)
                {
                    dos.writeByte(1);
                    dos.writeShort(((Skill)obj).id);
                    ((Skill)obj).write(dos);
                } else
                if(obj instanceof Equip)
                {
                    dos.writeByte(2);
                    dos.writeShort(((Equip)obj).itemIndex);
                    ((Equip)obj).write(dos);
                }
            } else
            {
                dos.writeByte(0);
            }
        }

    }

    /**
     * Reads the tags written by saveItems. Each restored item goes through equip, so its effects
     * are applied again and the slot stats in equip are set from the item.
     */
    public final void loadItems(Object items[], DataInputStream dis)
            throws Exception
    {
        for(int i = 0; i < items.length; i++)
        {
            Equip equip;
            switch(dis.readByte())
            {
                case 0:
                    items[i] = null;
                    break;

                case 1:
                    Skill skill;
                    (skill = Skill.create(dis.readShort())).read(dis);
                    items[i] = skill;
                    break;

                case 2:
                    (equip = Equip.create(side, dis.readShort())).read(dis);
                    items[i] = equip;
                    break;
            }
            if(items[i] != null)
            {
                equip((Equip)items[i]);
            }
        }

    }

    /**
     * Fills every trail entry with -1, the value drawActor treats as empty.
     */
    private void clearEffectRing()
    {
        for(int i = 0; i < trail.length; i++)
        {
            trail[i] = -1;
        }

    }

    /**
     * Returns true for actions 0, 2, 3, 4, 5 and 11 and false for any other action.
     */
    public final boolean isMoving()
    {
        switch(props[3])
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
                return true;
        }
        return false;
    }

    /**
     * While a skill is active its value 12 is added to the base power; basic attacks reset
     * activeSkill to -1 in startAttackInput.
     */
    public final int getAttackPower()
    {
        return super.getAttackPower() + (activeSkill < 0 ? 0 : skills.getValue(activeSkill, 12));
    }

    public static final void initKeyRects()
    {
        skillKeyRects = new short[skillKeys.length][4];
    }

    /**
     * Sets every binding to -1 (unbound).
     */
    public final void resetKeys()
    {
        for(int i = 0; i < skillKeyBindings.length; i++)
        {
            skillKeyBindings[i] = -1;
        }

    }

    private void saveKeys(DataOutputStream dos)
            throws Exception
    {
        Drawer.writeInts(skillKeyBindings, dos);
        Drawer.writeBooleans(skillKeyEnabled, dos);
    }

    /**
     * Bindings and enabled flags are replaced by the saved arrays, so their lengths come from the
     * save.
     */
    private void loadKeys(DataInputStream dis)
            throws Exception
    {
        resetKeys();
        skillKeyBindings = Drawer.readInts(dis);
        skillKeyEnabled = Drawer.readBooleans(dis);
    }

    /**
     * Checks keys in table order and stops at the first enabled key that is pressed. It returns
     * that key's bound skill, or -1 if the key is unbound, no key is pressed, or a skill step is
     * running.
     */
    public final int findPressedKey()
    {
        if(skillAttacking)
        {
            return -1;
        }
        for(int i = 0; i < skillKeys.length; i++)
        {
            if(!skillKeyEnabled[i] || !Input.isPressed(skillKeys[i]))
            {
                continue;
            }
            if(skillKeyBindings[i] >= 0)
            {
                return skillKeyBindings[i];
            }
            break;
        }

        return -1;
    }

    /**
     * Dims the part of a skill button still cooling down. The shade starts at the bottom of the
     * button and rises with the remaining time. The rect is changed in place.
     */
    public final void drawAttackBar(Graphics g, int i, short rect[])
    {
        if(attackCooldowns[i] > 0)
        {
            int j;
            if((j = skills.getValue(i, 13) * Clock.fps) <= 0)
            {
                return;
            }
            int k = attackCooldowns[i];
            // For example, a 20-high rect grows to 22 and has 18 inner rows; with half the
            // cooldown left, 9 rows are shaded starting 11 rows down from the top.
            rect[3] += 2;
            rect[0] += 2;
            rect[1] += 2 + (rect[3] - 4) - ((rect[3] - 4) * k) / j;
            rect[2] -= 4;
            rect[3] = (short)(((rect[3] - 4) * k) / j);
            Drawer.fillTranslucent(g, rect, -0x70000000);
        }
    }

    /**
     * Same shading as drawAttackBar, for the two skill bars, using Skill.getCooldown as the full
     * length. Indexes past the array are ignored.
     */
    public final void drawSkillBar(Graphics g, int i, short rect[])
    {
        if(i >= skillCooldowns.length)
        {
            return;
        }
        if(skillCooldowns[i] > 0)
        {
            int j;
            if((j = Skill.getCooldown(i)) <= 0)
            {
                return;
            }
            int k = skillCooldowns[i];
            rect[3] += 2;
            rect[0] += 2;
            rect[1] += 2 + (rect[3] - 4) - ((rect[3] - 4) * k) / j;
            rect[2] -= 4;
            rect[3] = (short)(((rect[3] - 4) * k) / j);
            Drawer.fillTranslucent(g, rect, -0x70000000);
        }
    }

    /**
     * Indexes outside the skill-bar array are ignored; negative ones would throw.
     */
    public final void setSkillCooldown(int i, int j)
    {
        if(i >= skillCooldowns.length)
        {
            return;
        } else
        {
            skillCooldowns[i] = j;
            return;
        }
    }

    /**
     * Returns -1 for an index past the skill-bar array.
     */
    public final int getSkillCooldown(int i)
    {
        if(i >= skillCooldowns.length)
        {
            return -1;
        } else
        {
            return skillCooldowns[i];
        }
    }

    /**
     * Called from drawActor, so buff timers count down once per drawn frame rather than per
     * update. It draws each active buff's animation, ends any buff whose timer reaches 0, and
     * counts the reuse cooldowns down.
     */
    public final void updateBuffs(Graphics g, int i, int j)
    {
        for(int k = 0; k < buffTimers.length; k++)
        {
            if(buffTimers[k] <= 0)
            {
                continue;
            }
            if(BUFF_EFFECTS[k] != -1)
            {
                Animation animation;
                (animation = SpriteBank.animations[6]).update(BUFF_EFFECTS[k], buffFrames[k]);
                animation.draw(g, BUFF_EFFECTS[k], buffFrames[k][0], i, j, false);
            }
            // Reaching 0 clears the trail and then calls endEffect, which removes the buff's stat
            // deltas.
            buffTimers[k]--;
            if(buffTimers[k] == 0)
            {
                clearEffectRing();
                endEffect(k);
            }
        }

        for(int l = 0; l < buffCooldowns.length; l++)
        {
            if(buffCooldowns[l] > 0)
            {
                buffCooldowns[l]--;
            }
        }

    }

    /**
     * Ends buff slot i. Slot 3 also drops SHIELD. A negative timer returns without changes;
     * otherwise the timer is zeroed, the five stored deltas are subtracted, and stats[70] returns
     * to 0, which stops the afterimage trail.
     */
    public final void endEffect(int i)
    {
        if(i == 3 && hasFlag(SHIELD))
        {
            clearFlag(SHIELD);
            showMessage(0, "无敌效果结束");
        }
        if(buffTimers[i] < 0)
        {
            return;
        } else
        {
            buffTimers[i] = 0;
            stats[32] -= buffStats[i][4];
            stats[68] -= buffStats[i][3];
            stats[16] -= buffStats[i][2];
            stats[22] -= buffStats[i][0];
            stats[23] -= buffStats[i][1];
            stats[70] = 0;
            return;
        }
    }

    /**
     * Plays animation 16 at the unit's world position while spawnEffect is set. The shared
     * controller is created on the first call, which draws nothing; drawing starts on the next
     * call.
     */
    public final void drawSpawnEffect(Graphics g)
    {
        if(spawnEffect)
        {
            if(Entity.sharedEffect == null)
            {
                Entity.sharedEffect = new ActionController();
                return;
            }
            Entity.sharedEffect.animId = 16;
            Entity.sharedEffect.frame = 0;
            Entity.sharedEffect.drawInWorld(props[8], props[9]);
            if(Entity.sharedEffect.isFinished())
            {
                spawnEffect = false;
                Entity.sharedEffect.reset();
            }
            return;
        } else
        {
            return;
        }
    }

    /**
     * Plays animation 24 at screen point 120,160 while healEffectActive is set and clears the flag
     * when the animation finishes.
     */
    public final void drawHealEffect()
    {
        if(healEffectActive)
        {
            if(Entity.sharedEffect == null)
            {
                Entity.sharedEffect = new ActionController();
            }
            Entity.sharedEffect.animId = 24;
            Entity.sharedEffect.frame = 0;
            Entity.sharedEffect.drawAt(120, 160);
            healEffectActive = !Entity.sharedEffect.isFinished();
            return;
        } else
        {
            return;
        }
    }

    /**
     * Unit's effects are drawn first, and the heal effect is layered over them.
     */
    public final void drawEffects()
    {
        super.drawEffects();
        drawHealEffect();
    }
}
