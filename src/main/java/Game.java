/*
 * Holds the stage's entities in fixed arrays of 32, plus a draw order kept sorted by y. Clock
 * calls update() once a frame: it reads input, updates every entity, then runs their post-step and
 * finish checks, moves the camera, refreshes the scene and sorts the draw order. draw() paints the
 * map, the entities from back to front, the shared controller, the floating texts, the HUD, the
 * dialog and the game-over text. saveGame and loadGame keep the player in record 1 of the store
 * named by RECORD.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The running game: its entities (entity 0 is the player), the frame step and the drawing.
 */
public final class Game {
    public static final String RECORD = "save";

    public static PlayerUnit player;
    /**
     * The capacity is fixed at 32, so a 33rd add() throws ArrayIndexOutOfBoundsException.
     */
    public static Entity[] entities = new Entity[32];
    public static int entityCount;
    // entity indexes, sorted by y for drawing
    public static short[] drawOrder = new short[32];
    public static short[] enemyIds = new short[32];
    public static int enemyCount;
    // per entity type: 1 an enemy to attack, 2 shows its HP bar, 4 a boss
    public static final byte[] typeFlags = {0, 3, 7, 0, 0, 3};
    public static final byte[] actorKinds = {0, 1, 2, 3, 4, 98};
    // 4 playing, 5 over
    public static int state;
    public static boolean paused;
    public static Graphics graphics;

    public static Entity findEntity(int id) {
        return id >= 0 && id < entityCount ? entities[id] : null;
    }

    public static void add(Entity entity) {
        // A new entity goes to the end of the draw order, and the next update sorts it into place.
        drawOrder[entityCount] = (short)entityCount;
        entities[entityCount++] = entity;
        if(entity instanceof Enemy)
            enemyIds[enemyCount++] = (short)(entityCount - 1);
    }

    // the game-over sound plays once in place of the music
    public static void gameOver() {
        state = 5;
        // The music is stopped before the game-over sound is loaded, and resume starts playback
        // again.
        AudioPlayer.stop();
        AudioPlayer.playResource("/over.mid", 1);
        AudioPlayer.resume();
    }

    public static void update() {
        Input.update();
        // Input is still read while paused or not playing, so key state never goes stale.
        if(paused || state != 4)
            return;
        // 0x7fff covers all 15 input bits, so any key closes the dialog, and the rest of the frame
        // still runs.
        if(Dialog.visible && Input.isPressed(0x7fff))
            Dialog.visible = false;
        for(int i = 0; i < entityCount; i++) {
            Entity entity = entities[i];
            // && binds tighter than ||, so while the tutorial is paused only the player updates.
            if(entity.hasFlag(Entity.REMOVED) || Settings.tutorialPaused && entity != player)
                continue;
            entity.update();
            if(entity instanceof FacingActor)
                ((FacingActor)entity).updateFacing();
        }
        // A second pass runs after every entity has moved, so postUpdate and checkFinish see the
        // frame's final state.
        for(int i = 0; i < entityCount; i++) {
            entities[i].postUpdate();
            entities[i].checkFinish();
        }
        Camera.update();
        if(Scene.current != null)
            Scene.current.refresh();
        // Insertion sort by y, which stays cheap because the order barely changes between frames.
        // Example: y values 50, 30 and 40 for entities 0 to 2 give the order 1, 2, 0, so a larger
        // y is drawn later, in front.
        for(int i = 1; i < entityCount; i++) {
            for(int j = i; j > 0 && entities[drawOrder[j - 1]].getY() > entities[drawOrder[j]].getY(); j--) {
                short k = drawOrder[j];
                drawOrder[j] = drawOrder[j - 1];
                drawOrder[j - 1] = k;
            }
        }
    }

    public static void draw(Graphics g) {
        graphics = g;
        Map.draw(g);
        for(int i = 0; i < entityCount; i++) {
            Entity entity = entities[drawOrder[i]];
            if(!entity.hasFlag(Entity.REMOVED))
                entity.drawActor(g, entity.getX() - Camera.getX(), entity.getY() - Camera.getY());
        }
        // The shared controller draws only if setOffset was called since its last draw.
        if(Entity.controller != null)
            Entity.controller.draw();
        for(int i = 0; i < entityCount; i++)
            entities[i].drawEffects();
        drawHud(g);
        Dialog.draw(g);
        if(state == 5) {
            g.setFont(GameConstants.largeFont);
            g.setColor(0xff4040);
            g.drawString("游戏结束", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    private static void drawHud(Graphics g) {
        Layout.draw(g, 0, 0);
        drawBar(g, 1, player.stats[5], player.getMaxHp(), 0xe02020);
        drawBar(g, 2, player.stats[7], player.getMaxMp(), 0x2060ff);
        drawBar(g, 3, player.stats[75], player.stats[76], 0xffc000);
        g.setFont(GameConstants.smallFont);
        g.setColor(0xffffff);
        g.drawString("Lv" + player.stats[9], 236, 8 + GameConstants.textY, Graphics.RIGHT | Graphics.BASELINE);
        g.drawString("攻" + player.stats[22] + " 防" + player.stats[23], 236, 20 + GameConstants.textY, Graphics.RIGHT | Graphics.BASELINE);
        // Six slots: four skill keys, then two quick items.
        for(int i = 0; i < 6; i++) {
            Layout.draw(g, 0, 4 + i);
            short[] r = Layout.getRect(0, 4 + i);
            // The shift binds after the subtraction, so this is 1024 << (i - 4): 1024 (*) for slot
            // 4 and 2048 (#) for slot 5.
            String label = i < 4 ? Input.getKeyName(PlayerUnit.skillKeys[i]) : Input.getKeyName(1024 << i - 4) + Rules.consumables[Rules.quickItems[i - 4]].count;
            g.setColor(0xffffff);
            g.drawString(label, r[0] + 2, r[1] + 12 + GameConstants.textY, Graphics.LEFT | Graphics.BASELINE);
            if(i >= 4)
                player.drawSkillBar(g, i - 4, r);
            else if(PlayerUnit.skillKeyBindings[i] >= 0)
                player.drawAttackBar(g, PlayerUnit.skillKeyBindings[i], r);
        }
        player.drawCombo(g);
        player.drawTargetHp(g);
    }

    private static void drawBar(Graphics g, int rect, int value, int max, int rgb) {
        short[] r = Layout.getRect(0, rect);
        // The fill scales with the value clamped to 0 to max, and max is at least 1 so the
        // division never fails. Example: width 60, value 30 and max 120 give 15.
        Drawer.fillBox(g, r[0], r[1], r[2] * Math.max(0, Math.min(value, max)) / Math.max(1, max), r[3], rgb);
    }

    // the player into the record store
    public static void saveGame() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        player.save(new DataOutputStream(bytes));
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore(RECORD, true);
        // RMS record IDs start at 1, so the first save adds record 1 and later saves overwrite it.
        if(store.getNumRecords() == 0)
            store.addRecord(data, 0, data.length);
        else
            store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
    }

    // the saved player, if there is one, into the player; false when nothing was saved
    public static boolean loadGame() throws Exception {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(RECORD, false);
        } catch(RecordStoreNotFoundException e) {
            return false;
        }
        // The store is closed before the bytes are parsed, so a failed load leaves no store open.
        byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
        store.closeRecordStore();
        if(data == null)
            return false;
        player.load(new DataInputStream(new ByteArrayInputStream(data)));
        return true;
    }
}
