/**
 * Stage 1: the map, everything on it, its scene and its music. A saved player is loaded into the
 * new one; a new game starts with the tutorial's first key.
 */
public final class Stage {
    public static Stage current;

    // {column, row, columns, rows}
    private static final short[][] WALLS = {
            {0, 0, 48, 1}, {0, 23, 48, 1}, {0, 0, 1, 24}, {47, 0, 1, 24}, {14, 6, 2, 8}, {30, 12, 2, 9}
    };
    // per type: sprite bank
    private static final byte[] BANKS = {0, 1, 2, 3, 5, 4};
    // type, x, y, animation, direction, then the level attributes from props[16]
    private static final short[][] ENTITIES = {
            {0, 80, 200, 0, 0, 4, 0, 200, 100, 20, 5, 0, 0, 0, 0, 0, 0},
            {1, 200, 180, 0, 1},
            {1, 260, 250, 0, 1},
            {1, 420, 200, 0, 1},
            {2, 600, 220, 0, 1, 0},
            {4, 140, 120, 3, 1},
            // scripted actors, one a finish mode (props[16]): reset once, delay or switch, actor
            // to wait for, unused, animation, controller bank and animation, path
            {3, 128, 256, -1, 1, 0, 0, 0, -1, 0, 5, 6, 12, 0},
            {3, 352, 96, -1, 1, 1, 0, 10, 13, 0, 5, -1, -1, -1},
            {3, 688, 112, -1, 1, 2, 0, 0, -1, 0, 5, -1, -1, 1},
            {3, 208, 336, -1, 1, 3, 1, 0, -1, 0, 6, -1, -1, -1},
            {3, 256, 336, -1, 1, 4, 0, 45, -1, 0, 5, 6, 13, -1},
            {3, 320, 256, -1, 1, 5, 0, 0, -1, 0, 5, -1, -1, 0},
            {3, 384, 336, 0, 1, 6, 0, 0, -1, 0, -1, -1, -1, -1},
            // the guard the second actor waits for
            {5, 480, 96, 0, 1, 0, 0, 0, -1, 0, -1, -1, -1, -1}
    };
    private static final short[] SCENE = {6, 7, 8, 9, 10, 12};

    public Stage() throws Exception {
        current = this;
        // Counts reset before Game.add fills them again.
        Game.entityCount = Game.enemyCount = 0;
        Game.state = 4;
        // A new game carries no consumables; loadGame may fill them back.
        Rules.consumables = new Skill[3];
        for(int i = 0; i < Settings.switchStates.length; i++)
            Settings.switchStates[i] = -1;
        Map.load(48, 24, WALLS);
        SpriteBank.load();
        for(int i = 0; i < ENTITIES.length; i++) {
            short[] row = ENTITIES[i];
            // Row to props: type 0, bank 6, animation 7, x 8, y 9, direction 15, the rest from 16.
            // The player's 17 values fill 16 to 27 exactly.
            short[] props = new short[28];
            props[0] = row[0];
            props[2] = Entity.ACTIVE | Entity.SOLID;
            // BANKS goes by type, so the guard, type 5, uses bank 4.
            props[6] = BANKS[row[0]];
            props[7] = row[3];
            props[8] = row[1];
            props[9] = row[2];
            props[15] = row[4];
            System.arraycopy(row, 5, props, 16, row.length - 5);
            Entity entity;
            switch(row[0]) {
                case 0:
                    // Row 0 must be type 0, since the player is used after the loop.
                    entity = Game.player = new PlayerUnit((byte)0);
                    break;
                case 1:
                    entity = new Enemy();
                    break;
                case 2:
                    entity = new Mount();
                    break;
                case 4:
                    entity = new FacingActor();
                    break;
                default:
                    // Types 3 and 5 both end up here.
                    entity = new ScriptedActor();
                    // The start cell holds the entity index: the actor at (128, 256) marks column
                    // 8, row 16 with 6.
                    Map.setLayer(2, row[1], row[2], i);
            }
            // props must be set before init, which reads them.
            entity.props = props;
            Game.add(entity);
            entity.init();
        }
        // The tutorial starts only when no save was loaded.
        if(!Game.loadGame()) {
            Game.player.spawnEffect = true;
            PlayerUnit.lastInputKey = 16384;
            Settings.tutorialActive = Settings.tutorialPaused = true;
        }
        // Waits for actors 6 to 10 and 12, then sets switch 0.
        Scene.current = new Scene(SCENE, 0);
        AudioPlayer.setPlaylist(new String[] {"/music.mid"});
        Camera.update();
    }
}
