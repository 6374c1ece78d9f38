import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Audio player class.
 * This class is a encapuslation of MIDP's media acess layer.
 * It offers a single player, and can load and unload sounds as
 * needed.  Users of this class set the list of "sounds" to
 * play using the setPlaylist() method.  To play a given
 * sound, use the play() method with the index of the sound
 * in the playlist.
 */
public final class AudioPlayer
{
    /**
     * Static instance of the MIDP media player.
     */
    private static Player player   = null;

    /**
     * Volume level.
     */
    private static short volume  = 0;

    /**
     * Playlist to be used.
     */
    private static String[] playlist = null;

    /**
     * Set before a track is loaded and cleared by stop(); resume() starts the player only while
     * this is true, so a pause keeps it set and a later resume can restart the same clip.
     */
    public static boolean playing = false;

    /**
     * Preload (realize) a sound on a player.
     *
     * @param resourcePath   The resource path of the sound to load.
     * @param loops          The loop count to set on the player.
     */
    private static void load(String resourcePath, int loops)
    {
        // Failures are printed and swallowed, so player may be left null or only realized; callers
        // guard later calls with null and state checks.
        try
        {
            // load the sound into the player
            player = Manager.createPlayer( "".getClass().getResourceAsStream( resourcePath ), getMimeType(resourcePath) );

            // realize the player
            player.realize();
            
            // set loop count
            setLoopCount(loops);

            // prefetch (buffer) the data
            player.prefetch();
        }
        catch( IOException e )
        {
            // An IOException is printed and swallowed, so a failed load leaves no error for the
            // caller to see.
            e.printStackTrace();
        }
        catch( MediaException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Release a sound from a player
     */
    private static final void release()
    {
        if( player != null )
        {
            // Closing frees the device resources; nulling the field lets later calls see that
            // nothing is loaded.
            player.close();
            player = null;
        }
    }

    /**
     * Stop a player from playing, but don't release it (may
     * still be in use shortly)...
     */
    private static final boolean stopPlayer()
    {
        // Only a started player is stopped, so the return value tells whether playback was
        // actually running.
        if( player != null && isState( Player.STARTED  ) )
        {
            try
            {
                player.stop();
            }
            catch( IllegalStateException e )
            {
                e.printStackTrace();
            }
            catch( MediaException e )
            {
                e.printStackTrace();
            }

            // Returns true even when stop() threw, because the player was seen in the STARTED
            // state.
            return true;
        }

        return false;
    }

    private static final String getMimeType(String path)
    {
        if( path.endsWith("mid") )
            return "audio/midi";
        
        if( path.endsWith("amr") )
            return "audio/amr";
        
        if( path.endsWith("wav") )
            return "audio/x-wav";
        
        // A path ending in "aac" is mapped to the 3gp audio type.
        if( path.endsWith("aac") )
            return "audio/3gp";
            
        if( path.endsWith("mp3") )
            return "audio/mpeg";
            
        return "";
    }

    public static final void setPlaylist( String[] list )
    {
        playlist = list;
    }

    public static final boolean isPlaylistNull()
    {
        if( playlist == null )
            return true;

        return false;
    }

    public static final boolean isPlayerNull()
    {
        if( player == null )
            return true;

        return false;
    }

    public static final boolean isState( int state )
    {
        // Throws NullPointerException when no player is loaded; every caller here checks player
        // first.
        if( player.getState() == state )
            return true;

        return false;
    }

    /**
     * Plays a sound from the playlist, looping it endlessly.
     *
     * @param trackNum   The index of the sound to play in the playlist.
     */
    public static final void play( int trackNum )
    {
        // A loop count of -1 makes the player repeat without end.
        playLooped( trackNum, -1 );
    }

    /**
     * Plays a sound from the playlist.
     *
     * @param trackNum  The index of the sound to play in the playlist.
     * @param loops     The number of times to loop the play.
     */
    public static final void playLooped( int trackNum, int loops )
    {
        // ignore invalid sounds
        if( trackNum < 0 )
            return;

        // Set before loading so that resume() at the end starts the new clip.
        playing = true;

        // unload loaded sounds
        release();

        // load the sound onto the player
        load( playlist[trackNum], loops );

        // set the volume
        setVolume( volume );

        // Starts the clip only if it reached PREFETCHED; after a failed load nothing plays.
        resume();
    }

    public static final void stop()
    {
        playing = false;
        
        stopPlayer();

        release();
    }

    /**
     * Pause a clip from playing as long as it is currently
     * cycling
     */
    public static final void pause()
    {
        stopPlayer();
    }

    /**
     * Resume a paused clip assuming it is the current
     * audio clip and isn't muted.
    */
    public static final boolean resume()
    {
        // A stopped player returns to PREFETCHED, so this also restarts a paused clip; it does
        // nothing after stop() has cleared playing.
        if( player != null && isState( Player.PREFETCHED ) && playing )
        {
            try
            {
                player.start();
            }
            catch( IllegalStateException e )
            {
                e.printStackTrace();
            }
            catch( MediaException e )
            {
                e.printStackTrace();
            }

            return true;
        }

        return false;
    }

    public static final boolean setVolume( int lv )
    {
        // save the volume for when we can actually change it!
        volume = (short)lv;

        // The level is kept even when nothing is loaded, and playLooped() applies it to the next
        // clip.
        if( player == null )
            return false;

        VolumeControl vc = null;

        // see if the volume control is possible...
        if( (vc = (VolumeControl)(player).getControl("VolumeControl")) != null )
        {
            // Returns false when the device adjusts the requested level to a different value.
            if( vc.setLevel( lv ) == lv )
                return true;

            return false;
        }

        return false;
    }

    public static final boolean setLoopCount( int count )
    {
        // A loop count can only be set on a player that is not started.
        if( player != null && !isState( Player.STARTED) )
        {
            player.setLoopCount( count );

            return true;
        }

        return false;
    }

    /**
     * Loads the clip but does not start it or release the previous player, so the caller must have
     * called stop() or release first.
     */
    public static final void playResource(String resourcePath, int loops)
    {
        load( resourcePath, loops );
        
        playing = true;
    }

}
