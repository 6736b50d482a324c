package com.PelvoDor.gravity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.util.HashMap;

class GravityView extends GLSurfaceView
{
    public static boolean USESDCARD=false;

    static AssetManager assetManager;
    static Context gravContext;
    static MediaPlayer mediaPlayer;
    static SoundPool soundPool;
    static HashMap<Integer, Integer> soundPoolMap;
    static IBinder viewToken=null;
    static boolean bKeyboardActive=false;

    static int sfxnum=0;
    boolean bDown0=false;
    boolean bDown1=false;
    
    /**
     * Constructing a view replaces the shared static context, media player and sound pool, so the
     * static methods act on the most recently built view.
     */
    public GravityView(Context context)
    {
        super(context);
        gravContext=context;

        // sound system creation
        mediaPlayer=new MediaPlayer();
        // Up to 4 clips can sound at once; extra plays steal the lowest priority stream.
        soundPool=new SoundPool(4,AudioManager.STREAM_MUSIC,100);
        soundPoolMap = new HashMap<Integer, Integer>(); 
    }
    
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
            // pick a central view token up for use with the keyboard
            viewToken=this.getWindowToken();
    }


    /** Load all sound clips */
    public static void LoadSounds()
    {

        // Selects whether sounds are read from files on external storage or from the packaged
        // assets; assetManager must be set before the assets branch runs.
        if(USESDCARD==true)
        {
                // Keys 0 to 14 are the sound numbers PlaySound takes; both branches must keep the
                // same order.
                soundPoolMap.put(0, soundPool.load("mnt/sdcard/SOUND/1.OGG", 1));
                soundPoolMap.put(1, soundPool.load("mnt/sdcard/SOUND/2.OGG", 1));
                soundPoolMap.put(2, soundPool.load("mnt/sdcard/SOUND/3.OGG", 1));
                soundPoolMap.put(3, soundPool.load("mnt/sdcard/SOUND/BUTTONPOSITIVE.OGG", 1));
                soundPoolMap.put(4, soundPool.load("mnt/sdcard/SOUND/BUTTONNEGATIVE.OGG", 1));
                soundPoolMap.put(5, soundPool.load("mnt/sdcard/SOUND/BUTTONMOUSEOVER.OGG", 1));
                soundPoolMap.put(6, soundPool.load("mnt/sdcard/SOUND/BALLROLLING.OGG", 1));
                soundPoolMap.put(7, soundPool.load("mnt/sdcard/SOUND/CRASH.OGG", 1));
                soundPoolMap.put(8, soundPool.load("mnt/sdcard/SOUND/CAMERACLICK.OGG", 1));
                soundPoolMap.put(9, soundPool.load("mnt/sdcard/SOUND/FIREWORK.OGG", 1));
                soundPoolMap.put(10, soundPool.load("mnt/sdcard/SOUND/FLASHBULB.OGG", 1));
                soundPoolMap.put(11, soundPool.load("mnt/sdcard/SOUND/MECHANISM.OGG", 1));
                soundPoolMap.put(12, soundPool.load("mnt/sdcard/SOUND/UNFURL.OGG", 1));
                soundPoolMap.put(13, soundPool.load("mnt/sdcard/SOUND/POP.OGG", 1));
                soundPoolMap.put(14, soundPool.load("mnt/sdcard/SOUND/CANNONFIRE.OGG", 1));

        }
        else
        {

                try
                {

                // Asset files must be stored uncompressed in the package for openFd to succeed; a
                // failure on any file stops loading of the rest and ends in the RuntimeException
                // below.
                AssetFileDescriptor descriptor=assetManager.openFd("BIN/SOUND/1.OGG");
                soundPoolMap.put(0, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/2.OGG");
                soundPoolMap.put(1, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/3.OGG");
                soundPoolMap.put(2, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/BUTTONPOSITIVE.OGG");
                soundPoolMap.put(3, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/BUTTONNEGATIVE.OGG");
                soundPoolMap.put(4, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/BUTTONMOUSEOVER.OGG");
                soundPoolMap.put(5, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/BALLROLLING.OGG");
                soundPoolMap.put(6, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/CRASH.OGG");
                soundPoolMap.put(7, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/CAMERACLICK.OGG");
                soundPoolMap.put(8, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/FIREWORK.OGG");
                soundPoolMap.put(9, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/FLASHBULB.OGG");
                soundPoolMap.put(10, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/MECHANISM.OGG");
                soundPoolMap.put(11, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/UNFURL.OGG");
                soundPoolMap.put(12, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/POP.OGG");
                soundPoolMap.put(13, soundPool.load(descriptor, 1));
                descriptor.close();

                descriptor=assetManager.openFd("BIN/SOUND/CANNONFIRE.OGG");
                soundPoolMap.put(14, soundPool.load(descriptor, 1));
                descriptor.close();

                }
                catch(Exception ex)
                {
                Log.d("Sound Sample", "Couldnt load sound samples");
                throw new RuntimeException(ex);
                }
        }

    }

    /** play a sound sample  . Index = sound num, Volume = volume level*/
    public static void PlaySound(int Index,float Volume)
    {
        AudioManager mgr = (AudioManager)gravContext.getSystemService(Context.AUDIO_SERVICE);
        // The returned stream volume is discarded; the clip is played at the Volume passed in.
        mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A sound number never loaded gives a null from the map, and unboxing it throws a
        // NullPointerException.
        soundPool.play(soundPoolMap.get(Index), Volume, Volume, 1, 0, 1f);
    }


    /** Start an audio track playing in the background outside the engine from the assets dir*/
    public static void PlayAudioTrack(String pFileName,float Volume)
    {

        // The media player must be in its idle state, via StopAudioTrack's reset, before a new
        // track is set, or setDataSource fails. The asset's descriptor is closed when the try ends.
        try (AssetFileDescriptor afd = assetManager.openFd(pFileName))
        {

            // play from assets not internal storage
            // The offset and length select the clip within the packed asset file; passing only the
            // descriptor would read from the start of the package.
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());

            // prepare it
            mediaPlayer.prepare();
            // loop the audio and start it
            mediaPlayer.setVolume(Volume, Volume);
            mediaPlayer.setLooping(true);

            mediaPlayer.start();
        } 
        catch (IOException io) 
        {
            // Media player failed so log it and dont crash the game
            Log.e("javpart", "Error! Media player failure");
            Log.e("javpart", io.getMessage());
        }
    }

    /** stop the bg audio track reset it*/
    public static void StopAudioTrack(int Paused)
    {
        // stop the audio track and reset
        mediaPlayer.stop();
        // Reset returns the player to its idle state so PlayAudioTrack can set a new data source.
        mediaPlayer.reset();
    }

    public void ReloadTextures()
    {

        ReloadTextureMgr();
        // After textures are rebuilt the background track is resumed, since 0 means continue.
        PauseAudioTrack(0);
    }

    /** Stop the audio track playing or continue playing it*/
    public static void PauseAudioTrack(int Paused)
    {
        // Only 1 pauses; any other value resumes from the paused position.
        if(Paused==1)
        {
            // pause the audiotrack mediaplayer object
            mediaPlayer.pause();            
        }
        else
        {
            // continue playing at the pause position
            mediaPlayer.start();            
        }

    }

    /** Set the audio track volume*/
    public static void SetVolumeAudioTrack(float Volume)
    {
        mediaPlayer.setVolume(Volume, Volume);
    }

    /** Start the browser and make it go the playstore at our publisher page*/
    public static void StartBrowser()
    {
        gravContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=namco+networks&c=apps")));
    }

    /** Activate or deactivate the soft keyboard
    *   Activate : 1 activates keyboard , anything else deactivates keyboard
    */
    public static void ActivateAndroidKeyboard(int Activate)
    {
        if(Activate==1)
        {
                // The flag keeps toggleSoftInput from being called twice in a row, since a second
                // toggle would hide the keyboard again.
                if(bKeyboardActive==false)
                {
                        bKeyboardActive=true;
                        InputMethodManager imm = (InputMethodManager) gravContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,   0);
                }
        }
        else
        {
                if(bKeyboardActive==true)
                {
                        bKeyboardActive=false;
                        InputMethodManager imm = (InputMethodManager)gravContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                        // viewToken is set in onSizeChanged, so hiding only works after the view
                        // has been laid out at least once.
                        imm.hideSoftInputFromWindow(viewToken, 0);
                }
        }
    }

    public void onBackPressed() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean keyState=false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)

        && event.getRepeatCount() == 0) {
            // Tracking the key here is what makes isTracking true in onKeyUp; without it the back
            // and search branches there never run.
            event.startTracking();
            keyState=true;
        }
        if(keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            event.startTracking();
            keyState=true;
        }

    return keyState;

    }    

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        boolean keyState=false;
        // Back and search are consumed so the system does not close the activity or open search;
        // every other key returns false after being forwarded.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()

        && !event.isCanceled()) 
        {
            // back key cancels keyboard input
            SetKeyboardText((char)255);

            keyState=true;
        }
        else if(keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()&& !event.isCanceled()) 
        {

            keyState=true;
        }
        else
        {
            if(keyCode==KeyEvent.KEYCODE_ENTER)
            {
                SetKeyboardEnded();
            } 
            else if (keyCode == KeyEvent.KEYCODE_DEL)
            {
                SetKeyboardText((char)0);
            } 
            else 
            {

                int unichar=event.getUnicodeChar();
                // skip '<' and '>', pass printable ascii only
                if(unichar!=60&&unichar!=62)
                {
                    if((unichar>=32)&&(unichar<=127))
                    {

                    SetKeyboardText((char)(unichar&255));

                    }
                }
            }
        }
 
        return keyState; 
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {

        // support multiple touches
        int numPointers = e.getPointerCount();
        // non generic way in android to refer to mice or touches it seems but when its touch it will have limited choices available
        for( int i = 0; i < numPointers; i++ )
        {
            // Coordinates are normalised to the view size, so 540 on a 1080 pixel wide view gives
            // 0.5; the native side sees 0 to 1, not pixels.
            float x=e.getX( i )/this.getWidth();
            float y=e.getY( i )/this.getHeight();
            int pointerId=e.getPointerId(i);
            int evt=e.getAction();
            // A down or up event presses or releases only the pointer that went down or up, at the
            // event's action index; the other pointers keep their state. The bDown flags keep a
            // button from being pressed or released twice.
            if((evt&MotionEvent.ACTION_MASK)!=MotionEvent.ACTION_MOVE&&i!=e.getActionIndex())
            {
                continue;
            }
            switch(evt&MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_DOWN:
                if(bDown0==false)
                {
                    mouseDown(0,x,y);
                    bDown0=true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                    // Only pointer ids 0 and 1 map to buttons; a third finger's down and up events
                    // are ignored, though its moves still reach mouseMove.
                    if(pointerId==0&&bDown0==false)
                    {
                        mouseDown(0,x,y);
                        bDown0=true;
                    }

                    if(pointerId==1&&bDown1==false)
                    {
                        mouseDown(1,x,y);
                        bDown1=true;
                    }

            
                break;

            // the last finger's lift releases that finger's own button
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                    if(pointerId==0&&bDown0==true)
                    {
                        mouseUp(0,x,y);
                        bDown0=false;
                    }

                    if(pointerId==1&&bDown1==true)
                    {
                        mouseUp(1,x,y);
                        bDown1=false;
                    }

                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are sent for every pointer in the event with its pointer id, whether or
                // not that pointer was recorded as down.
                mouseMove(pointerId,x,y);
                break;

            }

        }
        return true;
    }

    public native int SetKeyboardText(char keyText);
    public native int SetKeyboardEnded();
    
    public native int mouseMove(int reserved,float x,float y);
    public native int mouseDown(int button,float x,float y);
    public native int mouseUp(int button,float x,float y);
    
    public native int ReloadTextureMgr();
}
