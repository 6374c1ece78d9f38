import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A piece of equipment: slot 0 weapon, 1 armour, 2 ring, 3 charm; its bonuses count while it is
 * worn.
 */
public final class Equip {
    // per item: slot, attack, defence, HP, MP, grade, and the HP, MP and gauge it gives back a second
    private static final short[][] ITEMS = {
            {0, 5, 0, 0, 0, 0, 0}, {0, 9, 0, 0, 0, 0, 0}, {0, 12, 0, 0, 5, 1, 0}, {0, 15, 0, 10, 0, 1, 0},
            {0, 18, 0, 0, 0, 2, 0}, {0, 22, 0, 0, 0, 2, 0}, {0, 26, 0, 0, 0, 3, 0},
            {1, 0, 3, 10, 0, 0, 0}, {1, 0, 5, 15, 0, 0, 0}, {1, 0, 7, 20, 0, 1, 0}, {1, 0, 9, 25, 0, 1, 0},
            {1, 0, 11, 30, 0, 2, 0}, {1, 0, 14, 40, 0, 3, 0},
            {2, 1, 1, 0, 10, 0, 1}, {2, 2, 1, 0, 15, 0, 1}, {2, 3, 2, 0, 20, 1, 2}, {2, 4, 2, 0, 25, 1, 2},
            {2, 5, 3, 0, 30, 2, 3}, {2, 6, 4, 0, 40, 3, 4},
            {3, 0, 0, 20, 20, 0, 0}, {3, 2, 2, 30, 30, 1, 0}, {3, 4, 4, 40, 40, 1, 0}, {3, 6, 6, 50, 50, 2, 0},
            {3, 8, 8, 60, 60, 2, 0}
    };
    // marks won with each grade-3 weapon (index: weapon - 1)
    public static boolean[][] flags = new boolean[ITEMS.length][1];
    // per item: kept with the save
    public static short[] stock = new short[ITEMS.length];
    public static short[] progress = new short[ITEMS.length];

    public byte slot;
    /**
     * Outside ITEMS, so create() must set the item before apply() or remove().
     */
    public short itemIndex = 999;
    public byte grade;

    public static Equip create(int side, int index) {
        Equip equip = new Equip();
        equip.itemIndex = (short)index;
        equip.slot = (byte)ITEMS[index][0];
        equip.grade = (byte)ITEMS[index][5];
        return equip;
    }

    public void apply(Unit unit) {
        // apply() and remove() must pair on the same item. Change itemIndex only while the item is
        // not applied, or the stats drift.
        add(unit, 1);
    }

    public void remove(Unit unit) {
        add(unit, -1);
    }

    private void add(Unit unit, int sign) {
        short[] item = ITEMS[itemIndex];
        unit.stats[22] += sign * item[1];
        unit.stats[23] += sign * item[2];
        // This raises maximum HP only; current HP is left as it is.
        unit.stats[6] += sign * item[3];
        unit.stats[8] += sign * item[4];
        // The one value item[6] goes into all three stats.
        unit.stats[65] += sign * item[6];
        unit.stats[66] += sign * item[6];
        unit.stats[67] += sign * item[6];
    }

    public void write(DataOutputStream dos) throws IOException {
        // Only the grade is saved; slot and item are not written.
        dos.writeByte(grade);
    }

    public void read(DataInputStream dis) throws IOException {
        grade = dis.readByte();
    }
}
