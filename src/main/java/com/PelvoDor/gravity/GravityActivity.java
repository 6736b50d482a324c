package com.PelvoDor.gravity;

import android.app.Activity;
import android.os.Bundle;

/** The start activity: loads the engine, shows the game view and loads the sound clips */
public class GravityActivity extends Activity
{
    static
    {
        // The engine library loads once, when the class is first used, so native calls from
        // onCreate on find it.
        System.loadLibrary("gravity");
    }

    GravityView view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the view is built and the sounds load, so asset reads from those steps find
        // it.
        GravityView.assetManager=getAssets();
        // the view is built with this activity as its context, so StartBrowser starts from here
        view=new GravityView(this);
        // focusable, in touch mode too, and focused, so that its onKeyDown and onKeyUp get the keys
        view.setFocusableInTouchMode(true);
        setContentView(view);
        view.requestFocus();
        GravityView.LoadSounds();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // 1 pauses the background track; 0 resumes it.
        GravityView.PauseAudioTrack(1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // the engine reloads its textures and the background track goes on
        view.ReloadTextures();
    }
}
