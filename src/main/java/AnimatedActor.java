/*
 * An actor that waits for the finish condition chosen by stats[58], then runs up to three
 * follow-up effects: a shared controller animation, a frame change on its own sprite, and a walk
 * along a path from PathTable. update() calls tick(), which waits for the condition, possibly
 * through a countdown in frameDelay, and then calls updateTriggers(). After that, postUpdate()
 * drives the controller animation and drawActor() polls the frame change. stateFlags gains bit 1
 * when the controller part is done or skipped and bit 2 when the frame part is, and at 3
 * isComplete() stops all further ticking. The walk runs as action 10 in updateActions(), with its
 * progress kept in moveData.
 */
import javax.microedition.lcdui.Graphics;

// class definition
public abstract class AnimatedActor extends Enemy
{
    /**
     * -1 means no countdown is running. A positive value drops by one per tick and sets finished
     * when it reaches zero.
     */
    private int frameDelay = -1;
    public boolean finished = false;

    private boolean hasPendingTarget = false;
    private boolean targetValid = false;
    private Animation controllerAnimation  = null;
    /**
     * Bit 1 means the controller part is over and bit 2 means the pending frame part is over; 3
     * means both are.
     */
    private int stateFlags = 0;
    private boolean triggered = false;
    /**
     * Walker state, allocated once by startPath(). Slot 0 is the segment, 1 the segment count, 2
     * the repeats left, 3 the point index, 4 the point list, 5 and 6 the origin, 7 and 8 the
     * velocity, 9 the done flag, 10 the saved frame, and 11 the segment frame.
     */
    private short[] moveData;

    public void init() {
        super.init();
        // Copies level attributes into stats 58 to 66, the slots the rest of this class reads.
        stats[58] = props[16];
        stats[59] = props[17];
        stats[60] = props[18];
        stats[61] = props[19];
        stats[62] = props[20];
        stats[63] = props[21];
        stats[64] = props[22];
        stats[65] = props[23];
        stats[66] = props[24];
    }

    public Animation drawActor( Graphics g, int x, int y )
    {
        Animation animation = super.drawActor( g, x, y );
        if( hasPendingTarget )
            checkPendingAnimation();
        return animation;
    }

    public final void tick()
    {
        if( isComplete() )
            return;

        if( !finished ) {
            if( frameDelay > 0 ) {
                if( --frameDelay <= 0 )
                    finished = true;
                return;
            }
            // stats[58] selects the finish condition, and stats[60] is either a delay or a
            // switch index depending on the case.
            switch( stats[58] ) {
                case 0:
                    finished = true;
                    break;
                case 1:
                    // The trigger fires only when the actor found by stats[61] is of kind 98 and
                    // is in state 3.
                    Entity target = Game.findEntity( stats[61] );
                    if( target != null && Game.actorKinds[target.props[0]] == 98 && target.props[3] == 3 ) {
                        // A positive stats[60] delays finishing by that many ticks; otherwise it
                        // finishes on this tick.
                        if( stats[60] > 0 ) frameDelay = stats[60];
                        else finished = true;
                    }
                    break;
                case 2:
                    if( Drawer.intersects( Camera.getViewRect(), getBodyBox() ) )
						finished = true;
                    break;
                case 3:
                    finished = true;
                    break;
                case 4:
                    // The countdown starts from stats[60], and the early return above then counts
                    // it down.
                    frameDelay = stats[60];
                    break;
                case 5:
                    if( Settings.switchStates[stats[60]] >= 0 )
                        finished = true;
                    break;
                case 6:
                    // Case 6 never finishes here, so only checkFinish() can set finished.
                    finished = false;
                    break;
            }
            // Later ticks skip this block once finished is true, so this runs on the tick the
            // condition first holds.
            if( finished )
                updateTriggers();
        }
    }

    private boolean isComplete()
    {
        if( stateFlags == 3 ) {
            // When stats[59] is 1, the actor is reset to state 0 only once, guarded by
            // FLAG_RESET.
            if( stats[59] == 1 && !hasFlag( Entity.FLAG_RESET ) ) {
                setFlag( Entity.FLAG_RESET );
                setAction( (short)0 );
            }
            return true;
        }
        return false;
    }

    public final void updateTriggers()
    {
        // The controller part needs both stats[64] and stats[65]. If either is missing, it is
        // marked done so stateFlags can still reach 3.
        targetValid = stats[64] > -1 && stats[65] > -1 && (stateFlags & 1) == 0;
        if( !targetValid )
            stateFlags |= 1;

        // The frame in stats[63] is applied only once. Otherwise bit 2 is set so completion is not
        // held up.
        hasPendingTarget = stats[63] > -1 && (stateFlags & 2) == 0;
        if( hasPendingTarget ) {
            setFrame( (short)stats[63] );
            setFlag( Entity.ACTIVE );
        } else {
            stateFlags |= 2;
        }

        // The path in stats[66] starts at most once, and state 10 drives walkStep().
        if( !triggered && stats[66] > -1 ) {
            startPath( stats[66] );
            setAction( (short)10 );
            triggered = true;
        }
    }

    public final void postUpdate()
    {
        super.postUpdate();
        updateTarget();
    }

    public final void updateTarget()
    {
        if( !targetValid )
            return;

        // The controller is created lazily and shared through Entity.controller, so its ids are
        // rewritten each update.
        if( Entity.controller == null )
            Entity.controller = new ActionController();

        Entity.controller.groupId = stats[64];
        Entity.controller.animId = stats[65];

        // Checks the animation fetched on the previous update. When it is done, bit 1 is set and
        // isComplete() applies the reset if both parts are now over.
        if( controllerAnimation != null && controllerAnimation.isDone( stats[65], Entity.controller.getFrame() ) ) {
            setFlag( Entity.ACTIVE );
            targetValid = false;
            stateFlags |= 1;
            isComplete();
            return;
        }

        // Places the controller at the actor's map position minus the camera, which is its screen
        // position.
        Entity.controller.setOffset( props[ 8] - Camera.getX(), props[ 9] - Camera.getY() );
        controllerAnimation = Entity.controller.getAnimation();
    }

	private void checkPendingAnimation()
    {
        Animation anim = SpriteBank.animations[props[6]];
        // A missing animation counts as done, so bit 2 can still be set.
        if( anim != null && anim.isDone( stats[63], animState[0] ) || anim == null ) {
            hasPendingTarget = false;
            stateFlags |= 2;
            isComplete();
        }
    }

	public boolean updateActions()
    {
        boolean result;
        // Action 10 is handled here only when the superclass did not handle the current action.
        if( !(result = super.updateActions()) ) {
            switch( props[3] ) {
                // state 10 walks along the current path
                case 10:
                    walkStep();
                    result = true;
                    break;
            }
        }
        return result;
    }

    public void update()
    {
        super.update();
        tick();
    }

    public void checkFinish()
    {
        super.checkFinish();
        // Ends the wait once the animation finishes, whatever stats[58] asks for, and refreshes
        // the current scene.
        if( isAnimationDone() && !finished ) {
            finished = true;
            if( Scene.current != null )
                Scene.current.refresh();
        }
    }

    public final void startPath( int path )
    {
        if( moveData == null )
            moveData = new short[12];
        // Walking starts at segment 0 and point 1.
        setPathStep( path, 0, 1 );
        // Column 1 of the segment gives how many times its point list is walked; walkStep()
        // decrements it.
        moveData[2] = PathTable.segments[path][moveData[0]][1];
        moveData[9] = 0;
        moveData[10] = props[7];
    }

    public final void setPathStep( int path, int segment, int point )
    {
        moveData[1] = (short)PathTable.segments[path].length;
        moveData[0] = (short)segment;
        moveData[4] = PathTable.segments[path][moveData[0]][0];
        moveData[3] = (short)point;
        // The origin is the actor's current position plus half a tile, so point offsets are
        // relative to where this step begins.
        moveData[5] = (short)( props[8] + (Map.getTileWidth() >> 1) );
        moveData[6] = (short)( props[9] + (Map.getTileHeight() >> 1) );
        // Points are stored as x,y pairs, so point n sits at indices 2n and 2n+1; point 1 is at
        // indices 2 and 3.
        int tx = moveData[5] + PathTable.points[moveData[4]][moveData[3] << 1];
        int ty = moveData[6] + PathTable.points[moveData[4]][(moveData[3] << 1) + 1];
        int direction = directionTo( tx, ty, 1 );
        // A direction of 15 leaves the current facing unchanged.
        if( direction != 15 )
            face( direction );
        tx += (Map.getTileWidth() >> 1);
        ty += (Map.getTileHeight() >> 1);
        // The y difference is negated for the angle, and the sine below is negated back, so the
        // velocity uses screen y, which grows downward.
        int angle = Drawer.angleOf( tx - props[8], -(ty - props[9]) );
        moveData[7] = (short)Drawer.cosScaled( speed, angle );
        moveData[8] = (short)-Drawer.sinScaled( speed, angle );
        // Column 2 of the segment gives the frame that walkStep() shows while the actor is on that
        // segment.
        moveData[11] = PathTable.segments[stats[66]][moveData[0]][2];
    }

    public final void walkStep()
    {
        if( moveData == null )
            return;

        if( props[7] != moveData[11] )
            setFrame( moveData[11] );

        int tx = moveData[5] + PathTable.points[moveData[4]][moveData[3] << 1];
        int ty = moveData[6] + PathTable.points[moveData[4]][(moveData[3] << 1) + 1];
        // Cells are 16 units wide, so the target counts as reached anywhere in its cell. For
        // example, a target at x 40 and the actor at x 47 both fall in cell 2.
        tx >>= 4;
        ty >>= 4;

        short ox = props[8];
        short oy = props[9];
        // The actor's entry in map layer 2 is cleared here and written back at the new position,
        // so it moves with the actor.
        int oldType = Map.getLayer( 2, ox, oy );
        Map.setLayer( 2, ox, oy, -1 );
        props[8] += moveData[7];
        props[9] += moveData[8];
        // A blocked move undoes both axes and the actor tries again next update.
        if( Map.getCollision( props[8], props[9] ) != 0 ) {
            props[8] = ox;
            props[9] = oy;
        }
        Map.setLayer( 2, props[8], props[9], oldType );

        int cx = props[8] >> 4;
        int cy = props[9] >> 4;
        boolean reached = cx == tx && cy == ty;

        if( reached ) {
            int dirCount = PathTable.points[moveData[4]].length >> 1;
            // The walk advances to the next point. After the last point, it repeats the segment
            // while repeats remain, then moves to the next segment. After the last segment, it
            // sets the done flag.
            if( moveData[3] + 1 >= dirCount ) {
                if( --moveData[2] <= 0 ) {
                    if( moveData[0] + 1 >= moveData[1] )
                        moveData[9] = 1;
                    else
                        setPathStep( stats[66], moveData[0] + 1, 1 );
                } else {
                    setPathStep( stats[66], moveData[0], 1 );
                }
            } else {
                setPathStep( stats[66], moveData[0], moveData[3] + 1 );
            }
        }

        // The return to action 0 waits until the current animation has finished.
        if( moveData[9] == 1 && isAnimationDone() ) {
            // Clearing stats[66] together with the startPath() guard keeps the path from running
            // again.
            stats[66] = -1;
            setAction( (short)0 );
        }
    }
} // end class definition
