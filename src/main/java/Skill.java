import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A consumable the player carries: 0 HP potion, 1 MP potion, 2 shield scroll; count is how many.
 */
public final class Skill {
    // seconds a quick item slot waits after use
    private static final int[] COOLDOWNS = {5, 15};

    public short id;
    public short count;

    public static Skill create(int id) {
        Skill skill = new Skill();
        skill.id = (short)id;
        return skill;
    }

    // the quick item slot's wait in frames
    public static int getCooldown(int i) {
        // Indexed by quick key, not item id: key 1 waits 15 * fps frames.
        return COOLDOWNS[i] * Clock.fps;
    }

    public void write(DataOutputStream dos) throws IOException {
        // Only the count is kept; the id comes from the position Rules.loadShared reads in.
        dos.writeShort(count);
    }

    public void read(DataInputStream dis) throws IOException {
        count = dis.readShort();
    }
}
