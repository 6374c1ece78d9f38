public final class FacingActor extends Entity {
    public final void initTables() {
        params = new int[5];
        super.initTables();
    }

    public final void updateFacing() {
        // Only in mode 5, a facing of 3 or 4 is flipped so it points toward the x position of
        // actor 0.
        if( attrs[6] == 5 ) {
            if( attrs[7] == 3 && Game.actors[0].attrs[8] < attrs[8] )
                attrs[7] = 4;
            if( attrs[7] == 4 && Game.actors[0].attrs[8] > attrs[8] )
                attrs[7] = 3;
        }
    }
}
