/**
 * When props[6] is 5, swaps props[7] between 3 and 4 so the actor turns toward entity 0 as that
 * entity crosses its x position.
 */
public final class FacingActor extends Entity {
    public final void init() {
        stats = new int[5];
        super.init();
    }

    public final void updateFacing() {
        if( props[6] == 5 ) {
            if( props[7] == 3 && Game.entities[0].props[8] < props[8] )
                props[7] = 4;
            if( props[7] == 4 && Game.entities[0].props[8] > props[8] )
                props[7] = 3;
        }
    }
}
