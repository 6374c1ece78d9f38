import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player's belongings: the equipment it carries with the one chosen in each slot, and the
 * consumables that the two quick item keys use.
 */
public final class Rules {
    // the consumable each quick item key (* and #) uses
    public static final int[] quickItems = {0, 2};
    /**
     * Indexed by consumable id; an entry stays null until addItem or loadShared fills it.
     */
    public static Skill[] consumables = new Skill[3];
    // buff 3, the shield scroll's: attack, defence, speed, stats[68], stats[32], and seconds
    private static final short[] SHIELD_BUFF = {0, 0, 2, 0, 0, 5};

    public Vector items = new Vector();
    private short[] selected = new short[4];
    private byte side;

    public Rules(PlayerUnit player) {
        side = player.side;
        // a spare weapon besides the ones worn at the start
        items.addElement(Equip.create(side, 1));
    }

    public static void addItem(int id, int count) {
        // Created on first gain, so the count starts from 0.
        if(consumables[id] == null)
            consumables[id] = Skill.create(id);
        consumables[id].count += count;
    }

    public static void useQuickItem(int slot) {
        PlayerUnit player = Game.player;
        Skill item = consumables[quickItems[slot]];
        // An empty, used-up or cooling key does nothing and spends no item.
        if(item == null || item.count <= 0 || player.getSkillCooldown(slot) > 0)
            return;
        item.count--;
        // The wait goes by key, not item: key 0 waits 5 seconds, key 1 waits 15.
        player.setSkillCooldown(slot, Skill.getCooldown(slot));
        switch(item.id) {
            case 0:
                player.recoverHp(60);
                break;
            case 1:
                player.recoverMp(40);
                break;
            case 2:
                startBuff(player, 3, SHIELD_BUFF);
                break;
        }
    }

    private static void startBuff(PlayerUnit player, int k, short[] buff) {
        // A running buff of this kind is ended first, so its stat gains are not added twice.
        if(player.buffTimers[k] > 0)
            player.endEffect(k);
        // Only the five stat changes are kept; the seconds go to the timer.
        System.arraycopy(buff, 0, player.buffStats[k], 0, 5);
        // Seconds to frames: 5 seconds at 20 fps is 100 frames.
        player.buffTimers[k] = (short)(buff[5] * Clock.fps);
        player.stats[22] += buff[0];
        player.stats[23] += buff[1];
        player.stats[16] += buff[2];
        player.stats[68] += buff[3];
        player.stats[32] += buff[4];
        if(buff[2] > 0)
            player.stats[70] = 2;
        // Only buff 3 raises the SHIELD flag.
        if(k == 3)
            player.setFlag(PlayerUnit.SHIELD);
    }

    public Vector getSlotItems(int slot) {
        Vector list = new Vector();
        for(int i = 0; i < items.size(); i++) {
            if(((Equip)items.elementAt(i)).slot == slot)
                list.addElement(items.elementAt(i));
        }
        return list;
    }

    // a slot (0 to 3) gives the place of its chosen item in getSlotItems; an item id, its place
    // in items
    public int getSelectedIndex(int key) {
        // Keys below 4 are always taken as slots, so item ids 0 to 3 give the slot's choice here.
        if(key < selected.length)
            return selected[key];
        for(int i = 0; i < items.size(); i++) {
            if(((Equip)items.elementAt(i)).itemIndex == key)
                return i;
        }
        return -1;
    }

    // chooses the next item of the slot
    public void selectNext(int slot) {
        // Wraps to 0 after the last item; a slot with no items throws on the modulo by zero.
        selected[slot] = (short)((selected[slot] + 1) % getSlotItems(slot).size());
    }

    public boolean hasItem(int id) {
        return getSelectedIndex(id) >= 0;
    }

    // what is worn is the slot's choice, and is carried
    public void onEquip(Equip equip) {
        Vector list = getSlotItems(equip.slot);
        for(int i = 0; i < list.size(); i++) {
            // Already carried: it only becomes the slot's choice.
            if(((Equip)list.elementAt(i)).itemIndex == equip.itemIndex) {
                selected[equip.slot] = (short)i;
                return;
            }
        }
        items.addElement(equip);
        // The new item was appended last, so its place in the slot's list is the list's old size.
        selected[equip.slot] = (short)list.size();
    }

    public void save(DataOutputStream dos) throws IOException {
        // Format: item count, then each item's id and its own data, then the slot choices; load
        // reads the same order.
        dos.writeShort(items.size());
        for(int i = 0; i < items.size(); i++) {
            Equip equip = (Equip)items.elementAt(i);
            dos.writeShort(equip.itemIndex);
            equip.write(dos);
        }
        Drawer.writeShorts(selected, dos);
    }

    public void load(DataInputStream dis) throws IOException {
        items.removeAllElements();
        for(int i = dis.readShort(); i > 0; i--) {
            // Each item is rebuilt by id for this side, then its state is read.
            Equip equip = Equip.create(side, dis.readShort());
            equip.read(dis);
            items.addElement(equip);
        }
        selected = Drawer.readShorts(dis);
    }

    public static void saveShared(DataOutputStream dos) throws IOException {
        // Every consumable must exist, or a null entry throws; only counts are written, and ids
        // follow from position.
        for(int i = 0; i < consumables.length; i++)
            consumables[i].write(dos);
    }

    public static void loadShared(DataInputStream dis) throws IOException {
        for(int i = 0; i < consumables.length; i++) {
            // Rebuilt by position, so entry i always gets id i.
            consumables[i] = Skill.create(i);
            consumables[i].read(dis);
        }
    }
}
