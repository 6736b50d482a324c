/*
 * Robolectric tests that launch GravityActivity and check what the static members of GravityView
 * did in answer to lifecycle steps, keys and touches: sound pool entries, media player states,
 * started intents and soft keyboard visibility. Calls that reach the engine are read back as log
 * messages under the tag "GravityEngine", so a test clears ShadowLog before acting and compares
 * the ordered list afterwards. The fields soundPool, mediaPlayer, soundPoolMap and USESDCARD are
 * static and outlive each test, so a test that changes USESDCARD sets it back, and track tests
 * stop any running track before playing one.
 */
package com.PelvoDor.gravity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class GravityActivityTest
{
    /**
     * Runs before each test, so the player settings are in place before start() or any track call.
     */
    @Before
    public void setUpHost()
    {
        // the host's part: the media player knows every data source and emulates its invalid states
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // MediaInfo(1000, 0) gives every source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** Android launches the start activity */
    static ActivityController<GravityActivity> start()
    {
        // setup() runs create, start and resume, so onCreate and onResume have both run by the
        // time the controller is returned.
        return Robolectric.buildActivity(GravityActivity.class).setup();
    }

    /** what reached the engine stand-in */
    static List<String> engineLog()
    {
        // Only the message text is kept, so the tests can compare plain strings in the order they
        // were logged.
        List<String> calls=new ArrayList<String>();
        for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("GravityEngine"))
        {
            calls.add(item.msg);
        }
        return calls;
    }

    static ShadowMediaPlayer.State trackState()
    {
        // The state is read from the shadow, which follows the player's state machine.
        return shadowOf(GravityView.mediaPlayer).getState();
    }

    /** press and release a key on the activity */
    static void press(GravityActivity activity, int keyCode)
    {
        // Both events go through the activity, so they reach the view that onCreate focused.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** touch the view: pointers as (id, x, y), places as fractions of the view's size */
    static void touch(GravityView view, int action, int actionIndex, float... pointers)
    {
        // Each pointer takes three floats, so (0, 0.5f, 0.25f) is id 0 at half the width and a
        // quarter of the height; floats past the last full group are dropped by the integer
        // division.
        int count=pointers.length/3;
        MotionEvent.PointerProperties[] properties=new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords=new MotionEvent.PointerCoords[count];
        for(int i=0; i<count; i++)
        {
            properties[i]=new MotionEvent.PointerProperties();
            properties[i].id=(int)pointers[3*i];
            coords[i]=new MotionEvent.PointerCoords();
            // Scaled to pixels; the expected messages show the same fractions with three decimals.
            coords[i].x=pointers[3*i+1]*view.getWidth();
            coords[i].y=pointers[3*i+2]*view.getHeight();
        }
        // The action index is shifted into the pointer-index bits, so POINTER_UP with index 1
        // lifts the second listed pointer; both precisions are 1 and the remaining fields are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action|(actionIndex<<MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void startShowsFocusedViewLoadsSoundsAndReloadsTextures()
    {
        GravityActivity activity=start().get();
        // A nonzero size shows that layout has run on the content view.
        assertTrue(activity.view.getWidth()>0&&activity.view.getHeight()>0);
        assertTrue(activity.view.isFocused());
        // LoadSounds registers 15 clips in the map.
        assertEquals(15, GravityView.soundPoolMap.size());
        // The single entry comes from onResume during setup; onCreate logs nothing under this tag.
        assertEquals(List.of("ReloadTextureMgr"), engineLog());
    }

    @Test
    public void soundsFromTheCardPlayTheGivenClipAtItsVolume()
    {
        start();
        // The finally block sets the flag back even if loading throws, so later tests load from
        // the assets.
        GravityView.USESDCARD=true;
        try
        {
            GravityView.LoadSounds();
        }
        finally
        {
            GravityView.USESDCARD=false;
        }
        GravityView.PlaySound(3, 0.5f);
        // Clip 3 is expected to be the card file checked here.
        List<ShadowSoundPool.Playback> plays=shadowOf(GravityView.soundPool).getPathPlaybacks("mnt/sdcard/SOUND/BUTTONPOSITIVE.OGG");
        assertEquals(1, plays.size());
        // The one volume argument goes to both channels.
        assertEquals(0.5f, plays.get(0).leftVolume, 0);
        assertEquals(0.5f, plays.get(0).rightVolume, 0);
    }

    @Test
    public void backgroundTrackLoopsPausesGoesOnAndStops()
    {
        start();
        // Stops whatever an earlier test left running so the states below start from a known
        // point.
        GravityView.StopAudioTrack(0);
        GravityView.PlayAudioTrack("BIN/SOUND/1.OGG", 0.7f);
        assertEquals(ShadowMediaPlayer.State.STARTED, trackState());
        assertTrue(GravityView.mediaPlayer.isLooping());
        assertEquals(0.7f, shadowOf(GravityView.mediaPlayer).getLeftVolume(), 0);
        // An argument of 1 pauses and 0 goes on, as the next two asserts show.
        GravityView.PauseAudioTrack(1);
        assertEquals(ShadowMediaPlayer.State.PAUSED, trackState());
        GravityView.PauseAudioTrack(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, trackState());
        GravityView.SetVolumeAudioTrack(0.2f);
        assertEquals(0.2f, shadowOf(GravityView.mediaPlayer).getRightVolume(), 0);
        GravityView.StopAudioTrack(0);
        // IDLE rather than STOPPED shows the player is reset.
        assertEquals(ShadowMediaPlayer.State.IDLE, trackState());

        // a file missing from the assets is logged, not thrown
        GravityView.PlayAudioTrack("BIN/SOUND/MISSING.OGG", 0.7f);
        // The failure is logged under the tag "javpart".
        assertFalse(ShadowLog.getLogsForTag("javpart").isEmpty());
    }

    @Test
    public void pauseStopsTheTrackAndResumeReloadsTexturesAndGoesOn()
    {
        ActivityController<GravityActivity> controller=start();
        GravityView.StopAudioTrack(0);
        GravityView.PlayAudioTrack("BIN/SOUND/1.OGG", 0.7f);
        // onPause calls PauseAudioTrack(1).
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, trackState());
        // Cleared so that only calls made during resume are compared.
        ShadowLog.clear();
        controller.resume();
        assertEquals(List.of("ReloadTextureMgr"), engineLog());
        // The track goes on after resume without another play call.
        assertEquals(ShadowMediaPlayer.State.STARTED, trackState());
    }

    @Test
    public void storePageOpensTheMarketSearch()
    {
        GravityActivity activity=start().get();
        GravityView.StartBrowser();
        // The intent was started from the activity, which is the context the view was built with.
        Intent intent=shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market", intent.getData().getScheme());
        assertEquals("search", intent.getData().getHost());
    }

    @Test
    public void softKeyboardShowsOnceAndHides()
    {
        GravityActivity activity=start().get();
        ShadowInputMethodManager keyboard=shadowOf((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        GravityView.ActivateAndroidKeyboard(1);
        assertTrue(keyboard.isSoftInputVisible());
        // A second request with 1 leaves the keyboard shown.
        GravityView.ActivateAndroidKeyboard(1);
        assertTrue(keyboard.isSoftInputVisible());
        // An argument of 0 hides it.
        GravityView.ActivateAndroidKeyboard(0);
        assertFalse(keyboard.isSoftInputVisible());
    }

    @Test
    public void typedKeysReachTheEngine()
    {
        GravityActivity activity=start().get();
        ShadowLog.clear();
        // The virtual keyboard map turns the text into the down and up events a real keyboard
        // would send.
        for(KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("a<".toCharArray()))
        {
            activity.dispatchKeyEvent(event);
        }
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_ENTER);
        press(activity, KeyEvent.KEYCODE_DEL);
        press(activity, KeyEvent.KEYCODE_BACK);
        // 'a' arrives as its code 97 and ENTER ends the input; DEL sends 0 and BACK sends 255; '<'
        // and DPAD_LEFT reach the engine as nothing.
        assertEquals(List.of("SetKeyboardText 97", "SetKeyboardEnded", "SetKeyboardText 0", "SetKeyboardText 255"), engineLog());
        // BACK is used for input and does not close the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneFingerDownMoveAndUpReachTheEngine()
    {
        GravityView view=start().get().view;
        ShadowLog.clear();
        touch(view, MotionEvent.ACTION_DOWN, 0, 0, 0.5f, 0.25f);
        touch(view, MotionEvent.ACTION_MOVE, 0, 0, 0.25f, 0.5f);
        touch(view, MotionEvent.ACTION_UP, 0, 0, 0.25f, 0.5f);
        // Each message is the action, the pointer id and x and y as fractions.
        assertEquals(List.of("mouseDown 0 0.500 0.250", "mouseMove 0 0.250 0.500", "mouseUp 0 0.250 0.500"), engineLog());
    }

    @Test
    public void liftingOneOfTwoFingersReleasesOnlyItsButton()
    {
        GravityView view=start().get().view;
        ShadowLog.clear();
        // B lifts first
        touch(view, MotionEvent.ACTION_DOWN, 0, 0, 0.5f, 0.5f);
        // The second finger has id 1 and sits at index 1.
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 1, 0, 0.5f, 0.5f, 1, 0.25f, 0.25f);
        // Only id 1 is released, at its own place.
        touch(view, MotionEvent.ACTION_POINTER_UP, 1, 0, 0.5f, 0.5f, 1, 0.25f, 0.25f);
        touch(view, MotionEvent.ACTION_MOVE, 0, 0, 0.75f, 0.5f);
        touch(view, MotionEvent.ACTION_UP, 0, 0, 0.75f, 0.5f);
        // A lifts first, B last, then a second two-finger touch
        touch(view, MotionEvent.ACTION_DOWN, 0, 0, 0.5f, 0.5f);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 1, 0, 0.5f, 0.5f, 1, 0.25f, 0.25f);
        // Index 0 lifts finger id 0, which is logged with its own coordinates.
        touch(view, MotionEvent.ACTION_POINTER_UP, 0, 0, 0.5f, 0.5f, 1, 0.25f, 0.25f);
        // Finger id 1 is now alone at index 0, yet the messages name id 1, so buttons follow the
        // pointer id, not its index.
        touch(view, MotionEvent.ACTION_MOVE, 0, 1, 0.75f, 0.75f);
        touch(view, MotionEvent.ACTION_UP, 0, 1, 0.75f, 0.75f);
        // Ids 0 and 1 go down again, which shows both buttons were released in the touch before.
        touch(view, MotionEvent.ACTION_DOWN, 0, 0, 0.5f, 0.5f);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 1, 0, 0.5f, 0.5f, 1, 0.25f, 0.25f);
        assertEquals(List.of("mouseDown 0 0.500 0.500", "mouseDown 1 0.250 0.250", "mouseUp 1 0.250 0.250",
            "mouseMove 0 0.750 0.500", "mouseUp 0 0.750 0.500",
            "mouseDown 0 0.500 0.500", "mouseDown 1 0.250 0.250", "mouseUp 0 0.500 0.500",
            "mouseMove 1 0.750 0.750", "mouseUp 1 0.750 0.750", "mouseDown 0 0.500 0.500", "mouseDown 1 0.250 0.250"), engineLog());
    }
}
