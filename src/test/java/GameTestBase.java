/*
 * Starts MicroEmulator's device without a window once per JVM, then before every test deletes the
 * saved record, clears input and builds a new Stage, leaving its player in the field `player`. The
 * helpers move the game forward one frame at a time by calling Game.update and then Game.draw into
 * a 240 by 320 image, and they send key bits to Input. The static fields `started` and `screen`
 * are shared by every subclass. startDevice has to run before any Image or RecordStore call,
 * because both go through the emulator's Common and the current MIDlet.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator's device without a window, a fresh stage 1 past the tutorial, and frame steps.
 */
public abstract class GameTestBase {
    private static boolean started;
    protected static Image screen;

    @BeforeClass
    public static void startDevice() throws Exception {
        if(started)
            return;
        // The context hands out one display, input method, device display and font manager for the
        // whole run, finds resources on the test classpath and turns down every platformRequest.
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent display = new NoUiDisplayComponent();
            private InputMethod input = new J2SEInputMethod();
            private DeviceDisplay device = new J2SEDeviceDisplay(this);
            private FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return device; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return GameTestBase.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        // Records are kept in memory, so saves never reach the disk and go away when the JVM
        // exits.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        common.setDevice(DeviceImpl.create(context, GameTestBase.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
        // images load through the current MIDlet's class
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        });
        // This is the drawing target that frames renders into; SkillTest reads its pixels back.
        screen = Image.createImage(240, 320);
        started = true;
    }

    protected PlayerUnit player;

    @Before
    public void newStage() throws Exception {
        // Deleting the record means the Stage below starts fresh and does not load a save left by
        // an earlier test; when there is no record, the not-found exception is ignored.
        try {
            RecordStore.deleteRecordStore(Game.RECORD);
        } catch(RecordStoreNotFoundException e) {
        }
        // Input and COMBO are static, so they have to be reset before the Stage is built or the
        // previous test's keys and combo would carry over.
        Input.clearKeys();
        PlayerUnit.COMBO = 0;
        new Stage();
        player = Game.player;
        // These resets come after new Stage, which leaves the tests past the tutorial; StartTest
        // builds its own Stage to get the tutorial back.
        PlayerUnit.lastInputKey = -1;
        Settings.tutorialActive = Settings.tutorialPaused = false;
    }

    // takes every entity but the player and the given ones off the stage
    protected static void keepOnly(int[] ids) {
        // The loop starts at 1 so entity 0, the player, stays; listing 0 in ids does no harm. For
        // example, keepOnly(new int[] {1}) removes every entity from 2 onward.
        for(int i = 1; i < Game.entityCount; i++)
            Game.entities[i].setFlag(Entity.REMOVED);
        for(int i = 0; i < ids.length; i++)
            Game.entities[ids[i]].clearFlag(Entity.REMOVED);
    }

    // n frames of the loop, each drawn as the screen would be
    protected static void frames(int n) {
        // One Graphics is taken per call and used for all n draws.
        Graphics g = screen.getGraphics();
        for(int i = 0; i < n; i++) {
            Game.update();
            Game.draw(g);
        }
    }

    protected static void press(int bits) {
        Input.keyPressed(bits);
    }

    protected static void release(int bits) {
        Input.keyReleased(bits);
    }

    // a key pressed for one frame
    protected static void tap(int bits) {
        // The release happens after the frame, so the key is held for exactly one update.
        press(bits);
        frames(1);
        release(bits);
    }
}
