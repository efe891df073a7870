/*
 * Plays sound effects and music through one lazily created shared instance. It caches a three-way
 * sound setting saved in the PREFS_SPEED preferences. Effects play in ON and FX. Music plays only
 * in ON, because the music calls here pass ON. Named effects resolve to sfx/<name>.mp3 in the
 * asset manager, and the menu theme comes from the asset manager too. Gameplay music streams from
 * internal files as a shuffled three-track playlist that moves to the next track when one ends.
 */
package com.lordalin.speed.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

public class SoundsPlayer {

    /**
     * saveNextState cycles these in the order ON, FX, OFF. They are stored by name, so renaming a
     * constant makes older stored values fail to parse.
     */
    public enum SoundsState{
        ON,
        FX,
        OFF
    }

    private static SoundsPlayer instance = null;

    private static String PREF_STATE = "sounds_state";

    private Music mMenuMusic;
    private Music mGameplayMusic;
    private int mIndex;
    private Array<Integer> mPlaylist;
    /**
     * Null until first read. getState then loads it from preferences, and saveState and
     * saveNextState update it to match what they write.
     */
    private SoundsState mSoundState;

    private SoundsPlayer(){

    }

    public static SoundsPlayer getInstance(){
        if(instance == null){
            instance = new SoundsPlayer();
        }
        return instance;
    }

    public SoundsState getState(){
        if(mSoundState == null){
            mSoundState = getStateFromPrefs();
        }
        return mSoundState;
    }

    public SoundsState getStateFromPrefs(){
        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        // Defaults to ON when nothing is stored. An unrecognised stored string makes valueOf throw
        // IllegalArgumentException.
        String strState = prefs.getString(PREF_STATE, SoundsState.ON.toString());
        return SoundsState.valueOf(strState);
    }

    public void saveState(SoundsState pSoundsState){
        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.putString(PREF_STATE, pSoundsState.toString());
        prefs.flush();
        mSoundState = pSoundsState;
    }


    /**
     * Reads the stored value, not the cache, and moves it one step: ON to FX, FX to OFF, OFF to
     * ON. It then flushes the new value and updates the cache.
     */
    public SoundsState saveNextState(){
        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        String strState = prefs.getString(PREF_STATE, SoundsState.ON.toString());
        SoundsState soundsState = SoundsState.valueOf(strState);
        if(soundsState == SoundsState.ON){
            soundsState = SoundsState.FX;
        }else if(soundsState == SoundsState.FX){
            soundsState = SoundsState.OFF;
        }else if(soundsState == SoundsState.OFF){
            soundsState = SoundsState.ON;
        }
        prefs.putString(PREF_STATE, soundsState.toString());
        prefs.flush();
        mSoundState = soundsState;
        return soundsState;
    }


    public void playSound(String name) {
       playSound(AssetsHandler.getInstance().assetManager.get("sfx/" + name + ".mp3", Sound.class));
    }

    public void playSound(String name, float volume, boolean loop) {
        playSound(AssetsHandler.getInstance().assetManager.get("sfx/" + name + ".mp3", Sound.class), volume, loop);
    }

    public void stopSound(String name) {
        stopSound(AssetsHandler.getInstance().assetManager.get("sfx/" + name + ".mp3", Sound.class));
    }

    public void stopSound(Sound pSound){
        stopSound(pSound, SoundsState.ON);
    }

    public void playPitchedSound(Sound pSound){
        playPitchedSound(pSound, SoundsState.ON, false);
    }

    public void playPitchedSound(Sound pSound, boolean ignoreState){
        playPitchedSound(pSound, SoundsState.ON, ignoreState);
    }

    /**
     * Plays at volume 1, pitch 1.1 and centre pan unless sound is OFF. ignoreState forces
     * playback, and any playback exception is dropped.
     */
    public void playPitchedSound(Sound pSound, SoundsState pSoundsState, boolean ignoreState){
        if(getState() != SoundsState.OFF || ignoreState){
            try{
                pSound.play(1f, 1.1f, 0);
            }catch(Exception e){
            }
        }
    }

    public void playSound(Sound pSound, boolean ignoreState){
        playSound(pSound, SoundsState.ON, ignoreState);
    }

    public void playSound(Sound pSound){
        playSound(pSound, SoundsState.ON, false);
    }

    public void playSound(Sound pSound, SoundsState pSoundsState){
        playSound(pSound, pSoundsState, false);
    }

    /**
     * Only OFF silences effects, so FX still plays them. The pSoundsState argument plays no part
     * in the decision.
     */
    public void playSound(Sound pSound, SoundsState pSoundsState, boolean ignoreState){
        if(getState() != SoundsState.OFF || ignoreState){
            try{
                pSound.play();
            }catch(Exception e){
            }
        }
    }

    /**
     * Unlike the other play methods, this one has no ignoreState and no exception guard. Looping
     * is set on the instance id that play returns.
     */
    public void playSound(Sound pSound, float volume, boolean loop){
        if(getState() != SoundsState.OFF){
            long id = pSound.play(volume);
            if(loop){
                pSound.setLooping(id, loop);
            }
        }
    }

    /**
     * Stops every playing instance of the sound, whatever the sound state, and ignores failures.
     */
    public void stopSound(Sound pSound, SoundsState pSoundsState){
        try{
            pSound.stop();
        }catch(Exception e){
        }
    }


    public void playMusic(Music pMusic){
        playMusic(pMusic, SoundsState.ON);
    }

    public void playMenuMusic(){
        mMenuMusic = AssetsHandler.getInstance().assetManager.get("mfx/menu_theme.mp3", Music.class);
        playMusic(mMenuMusic);
    }

    /**
     * Plays looping only when the given state equals the current one, so the ON default keeps
     * music silent in FX and OFF. A track that is already playing is not restarted.
     */
    public void playMusic(Music pMusic, SoundsState pSoundsState){
        if(pSoundsState == getState() && pMusic != null && !pMusic.isPlaying()){
            LogUtil.i("Playing!");
            pMusic.setLooping(true);
            pMusic.play();
        }
    }

    public boolean isMusicOn(){
        return SoundsState.ON == getState();
    }


    public void stopMusic(Music pMusic){
        if(pMusic != null && pMusic.isPlaying()){
            pMusic.stop();
        }
    }

    public void pauseMenuMusic() {
        pauseMusic(AssetsHandler.getInstance().assetManager.get("mfx/menu_theme.mp3", Music.class));
    }

    /**
     * Acts only on the theme loaded by playMenuMusic. Before that, mMenuMusic is null and nothing
     * is stopped.
     */
    public void stopMenuMusic() {
        if(mMenuMusic != null){
            stopMusic(mMenuMusic);
        }
    }

    public void pauseMusic(Music pMusic){
        if(pMusic != null && pMusic.isPlaying()){
            //Hack for Html5
            if(Tools.isHtml5()){
                pMusic.stop();
            }else{
                pMusic.pause();
            }
        }
    }

    /**
     * Must run before playGameplayMusic, which reads mPlaylist. It shuffles track numbers 0 to 2
     * and restarts at the first entry.
     */
    public void initGameplayMusic() {
        mPlaylist = new Array<Integer>();
        mPlaylist.add(0);
        mPlaylist.add(1);
        mPlaylist.add(2);
        mPlaylist.shuffle();
        mIndex = 0;
        LogUtil.i("Playlist is: " + mPlaylist);
    }



    public void playGameplayMusic() {
        // Any failure, including a missing playlist or file, is swallowed, and then no gameplay
        // music plays.
        try{
            // The previous track is stopped and disposed before the next is created, because each
            // track is a new streamed Music.
            if(mGameplayMusic != null){
                stopGameplayMusic();
                mGameplayMusic.dispose();
            }
            String name = "mfx/gameplay_theme_" +  String.valueOf(mPlaylist.get(mIndex)) + ".mp3";
            LogUtil.i("Playing: " + name);
            mGameplayMusic = Gdx.audio.newMusic(Gdx.files.internal(name));
            mGameplayMusic.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music music) {
                    LogUtil.i("GOT TO END OF MUSIC");
                    // Moves to the next playlist entry and wraps after the third, so the order
                    // [2,0,1] plays tracks 2, 0, 1, 2 and on. Only initGameplayMusic reshuffles.
                    mIndex++;
                    if(mIndex == 3){
                        mIndex = 0;
                    }
                    LogUtil.i("Index is: " + mIndex);
                    playGameplayMusic();
                }
            });
            playMusicNonLoopable(mGameplayMusic, SoundsState.ON);
        }catch(Exception e){}
    }

    public void playMusicNonLoopable(Music pMusic, SoundsState pSoundsState){
        if(pSoundsState == getState() && pMusic != null && !pMusic.isPlaying()){
            LogUtil.i("Playing non loopable...");
            pMusic.setLooping(false);
            pMusic.play();
        }
    }

    public void stopGameplayMusic() {
        stopMusic(mGameplayMusic);
    }

    /**
     * Replays the menu theme cached by playMenuMusic without another asset lookup. Does nothing if
     * the theme was never loaded.
     */
    public void playMenuMusicIn() {
        playMusic(mMenuMusic);
    }
}
