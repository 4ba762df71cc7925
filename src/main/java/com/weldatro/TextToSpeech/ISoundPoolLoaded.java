/*
 * Callbacks for sound-loading results, keyed by path string or int id, plus one with no id.
 */
package com.weldatro.TextToSpeech;

public interface ISoundPoolLoaded
{
	void onSoundLoadedSuccess(String id);
	void onSoundLoadedSuccess(int id);
	void onSoundLoaded();
}
