import javax.microedition.lcdui.Graphics;

// class definition
public abstract class AnimatedActor extends Enemy
{
    private int frameDelay = -1;
    public boolean finished = false;

    private boolean hasPendingTarget = false;
    private boolean targetValid = false;
    private Animation pathHandle  = null;
    private int stateFlags = 0;
    private boolean triggered = false;
    private short[] moveData;

    public void initTables() {
        super.initTables();
        // Copies level attributes into params 58 to 66, the slots the rest of this class reads.
        params[58] = attrs[16];
        params[59] = attrs[17];
        params[60] = attrs[18];
        params[61] = attrs[19];
        params[62] = attrs[20];
        params[63] = attrs[21];
        params[64] = attrs[22];
        params[65] = attrs[23];
        params[66] = attrs[24];
    }

    public Animation draw( Graphics g, int positionMode, int alignMode )
    {
        Animation animation = super.draw( g, positionMode, alignMode );
        if( hasPendingTarget )
            checkArrival();
        return animation;
    }

    public final void tick()
    {
        if( isComplete() )
            return;

        if( !finished ) {
            if( frameDelay > 0 ) {
                // Counts down one frame per tick; finished becomes true when the delay reaches
                // zero.
                if( --frameDelay <= 0 )
                    finished = true;
                return;
            }
            // params[58] selects the finish condition, and params[60] is either a delay or a
            // switch index depending on the case.
            switch( params[58] ) {
                case 0:
                    finished = true;
                    break;
                case 1:
                    // The trigger fires only when the actor found by params[61] is of kind 98 and
                    // is in state 3.
                    Entity target = (AnimatedActor)Game.findActor( params[61] );
                    if( target != null && Game.actorKinds[target.attrs[0]] == 98 && target.attrs[3] == 3 ) {
                        if( params[60] > 0 ) frameDelay = (short)params[60];
                        else finished = true;
                    }
                    break;
                case 2:
                    if( Drawer.overlaps( Camera.getViewRect(), getBounds() ) )
						finished = true;
                    break;
                case 3:
                    finished = true;
                    break;
                case 4:
                    frameDelay = params[60];
                    break;
                case 5:
                    if( Settings.switchStates[params[60]] >= 0 )
                        finished = true;
                    break;
                case 6:
                    // Case 6 never finishes on its own; only checkFinish() can set finished.
                    finished = false;
                    break;
            }
            if( finished )
                updateTriggers();
        }
    }

    private boolean isComplete()
    {
        // Bit 1 means the target animation is done and bit 2 means the pending animation is done;
        // both must be set before the actor is complete.
        if( stateFlags == 3 ) {
            // When params[59] is 1, the actor is reset to state 0 only once, guarded by
            // FLAG_RESET.
            if( params[59] == 1 && !hasFlag( Entity.FLAG_RESET ) ) {
                setFlag( Entity.FLAG_RESET );
                setState( (short)0 );
            }
            return true;
        }
        return false;
    }

    public final void updateTriggers()
    {
        // A missing group or animation id marks bit 1 as done straight away, so it never blocks
        // completion.
        targetValid = params[64] > -1 && params[65] > -1 && (stateFlags & 1) == 0;
        if( !targetValid )
            stateFlags |= 1;

        hasPendingTarget = params[63] > -1 && (stateFlags & 2) == 0;
        if( hasPendingTarget ) {
            setAnimation( (short)params[63] );
            setFlag( Entity.FLAG_ACTIVE );
        } else {
            stateFlags |= 2;
        }

        // The path in params[66] starts at most once, and state 10 drives walkStep().
        if( !triggered && params[66] > -1 ) {
            startPath( params[66] );
            setState( (short)10 );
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

        if( Entity.controller == null )
            Entity.controller = new ActionController();

        Entity.controller.groupId = params[64];
        Entity.controller.animId = params[65];

        // When the controller animation is done, bit 1 is set and completion is checked again.
        if( pathHandle != null && pathHandle.isDone( params[65], Entity.controller.getFrame() ) ) {
            setFlag( Entity.FLAG_ACTIVE );
            targetValid = false;
            stateFlags |= 1;
            isComplete();
            return;
        }

        Entity.controller.setOffset( attrs[ 8] - Camera.getX(), attrs[ 9] - Camera.getY() );
        pathHandle = Entity.controller.getAnimation();
    }

	private void checkArrival()
    {
        Animation anim = currentAnimation;
        // A missing current animation also counts as arrived, so completion cannot hang on it.
        if( anim != null && anim.isDone( params[63], animationFrame ) || anim == null ) {
            hasPendingTarget = false;
            stateFlags |= 2;
            isComplete();
        }
    }

	public boolean handleInput()
    {
        boolean result;
        if( !(result = super.handleInput()) ) {
            switch( attrs[3] ) {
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
        if( isIdle() && !finished ) {
            finished = true;
            if( Scene.current != null )
                Scene.current.refresh();
        }
    }

    public final void startPath( int action )
    {
        if( moveData == null )
            moveData = new short[12];
        setPathStep( action, 0, 1 );
        // moveData[2] is the repeat count read from column 1 of the first segment.
        moveData[2] = PathTable.segments[action][moveData[0]][1];
        moveData[9] = 0;
        moveData[10] = attrs[7];
    }

    public final void setPathStep( int action, int pathIndex, int dir )
    {
        moveData[1] = (short)PathTable.segments[action].length;
        moveData[0] = (short)pathIndex;
        moveData[4] = PathTable.segments[action][moveData[0]][0];
        moveData[3] = (short)dir;
        // Positions are measured from the tile centre, at half the tile width and height.
        moveData[5] = (short)( attrs[8] + (Map.getTileWidth() >> 1) );
        moveData[6] = (short)( attrs[9] + (Map.getTileHeight() >> 1) );
        int tx = moveData[5] + PathTable.points[moveData[4]][moveData[3] << 1];
        int ty = moveData[6] + PathTable.points[moveData[4]][(moveData[3] << 1) + 1];
        short dir2 = (short)directionTo( tx, ty, 1 );
        if( dir2 != 15 )
            turnTo( dir2 );
        tx += (Map.getTileWidth() >> 1);
        ty += (Map.getTileHeight() >> 1);
        int angle = Drawer.angleOf( tx - attrs[8], -(ty - attrs[9]) );
        // The per-step velocity points along the angle toward the target, and y is negated for
        // screen coordinates.
        moveData[7] = (short)Drawer.cosScaled( speed, angle );
        moveData[8] = (short)-Drawer.sinScaled( speed, angle );
        moveData[11] = PathTable.segments[params[66]][moveData[0]][2];
    }

    public final void walkStep()
    {
        if( moveData == null )
            return;

        if( attrs[7] != moveData[11] )
            setAnimation( moveData[11] );

        int tx = moveData[5] + PathTable.points[moveData[4]][moveData[3] << 1];
        int ty = moveData[6] + PathTable.points[moveData[4]][(moveData[3] << 1) + 1];
        // Shifting by 4 compares positions on a grid of 16 units, so arrival does not need an
        // exact pixel match.
        tx >>= 4;
        ty >>= 4;

        short ox = attrs[8];
        short oy = attrs[9];
        int oldType = Map.getLayer( (byte)2, ox, oy );
        // The occupancy cell is cleared before the move and rewritten at the new or restored
        // position, so it moves with the actor.
        Map.setLayer( (byte)2, ox, oy, (byte)-1 );
        attrs[8] += moveData[7];
        attrs[9] += moveData[8];
        // A blocked step is undone, so the actor stays in place and tries again on the next frame.
        if( Map.getCollision( attrs[8], attrs[9] ) != 0 ) {
            attrs[8] = ox;
            attrs[9] = oy;
        }
        Map.setLayer( (byte)2, attrs[8], attrs[9], (byte)oldType );

        int cx = attrs[8] >> 4;
        int cy = attrs[9] >> 4;
        boolean reached = cx == tx && cy == ty;

        if( reached ) {
            int dirCount = PathTable.points[moveData[4]].length >> 1;
            if( moveData[3] + 1 >= dirCount ) {
                if( --moveData[2] <= 0 ) {
                    // After the last repeat of the last segment, moveData[9] marks the path as
                    // finished.
                    if( moveData[0] + 1 >= moveData[1] )
                        moveData[9] = 1;
                    else
                        setPathStep( params[66], moveData[0] + 1, 1 );
                } else {
                    setPathStep( params[66], moveData[0], 1 );
                    // Together with the decrement above, this lowers the repeat count by two on
                    // each full pass.
                    --moveData[2];
                }
            } else {
                setPathStep( params[66], moveData[0], moveData[3] + 1 );
            }
        }

        if( moveData[9] == 1 && isIdle() ) {
            // Clearing params[66] together with the startPath() guard keeps the path from running
            // again.
            params[66] = -1;
            setState( (short)0 );
        }
    }
} // end class definition
