/*
 * Turns fixed Polish prompts and a per-lap announcement into wav files by queuing
 * TextToSpeech.synthesizeToFile requests and listening for their completion. The caller builds it
 * with a context and an engine, then calls setListener. That call registers this object as the
 * progress listener, resolves the folder, and either reports the files as already present or
 * queues the fourteen prompts. Queued requests raise CountToBeCreated and finished or failed ones
 * raise CountCreated; when the two match on a fixed prompt, onTtsPreparationSucces fires.
 * createDataForTimer writes the lap file, which reports through onTtsTimerPreparationSucces.
 */
package com.weldatro.TextToSpeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.velralia.util.Timer;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TtsDataPreparator extends UtteranceProgressListener {

    /**
     * DEBUG
     */
    private final String TAG = this.getClass().getSimpleName();
    boolean DEBUG = true;

    private void log(String msg){
        if(DEBUG) Log.d(TAG, msg);
    }

    public  void setListener(ITtsDone inter){
        mListener = inter;
        // step1 must run first, because it sets mPath for the file check below and myHashRender
        // for create.
        step1();
        //SKIPPING PREPARATION IF TTS ALREDY PREPARED
        File file = new File(mPath +TTS.ACTIVITY_STARTED);
        // ACTIVITY_STARTED and TIME_START_1, the first and last queued files, are checked; if both
        // exist, none of the step2 or step3 files are regenerated.
        if(file.exists() && new File(mPath + TTS.TIME_START_1).exists()){
            log("FILE EXIST: " + mPath +TTS.ACTIVITY_STARTED);
            // Nothing is queued on this path, so both counters stay at zero.
            skipSteps23();
        }else{
            log("FILE NOT EXIST: " + mPath +TTS.ACTIVITY_STARTED);
            step2();
            step3();
        }
    }

    /**
     * only when data is already present
     */
    public void skipSteps23(){
        log("skipSteps23: START");
        if(mListener != null){
            mListener.onTtsAlredyPrepared();
        }else{
            // Without a listener the exception is only printed, not thrown, and no callback is
            // made.
            try {
                throw new Exception("No listener set");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private TextToSpeech mTts;
    ITtsDone mListener;
    private Context mContext;
    HashMap<String, String> myHashRender;
    private String mPath;

    /**
     * Counts queued requests, lap requests included; the callbacks raise CountCreated once per
     * finished or failed request.
     */
    private int CountToBeCreated;
    private int CountCreated;

    public TtsDataPreparator(Context context, TextToSpeech tts){
        log("onCreate: START");
        mContext = context;
        mTts = tts;

        CountToBeCreated = 0;
        CountCreated = 0;
    }

    public void step1(){
        log("step2: START");
        // This routes the engine's progress callbacks to onStart, onDone and onError below.
        mTts.setOnUtteranceProgressListener(this);
        myHashRender = new HashMap<>();
        mPath = TTS.getPath(mContext);
    }

    public void step2(){
        log("step2: START");

        create("Start", TTS.ACTIVITY_STARTED);
        create("Stop", TTS.ACTIVITY_STOPPED);
        create("Pauza", TTS.ACTIVITY_PAUSED);
        create("Pauza automatyczna", TTS.ACTIVITY_PAUSED_AUTOMATIC);

        log("step2: END");
    }

    public void step3(){
        log("step3: START");
        create("Start za", TTS.TIME_START_IN);
        create("60 sekund", TTS.TIME_START_60);
        create("30 sekund", TTS.TIME_START_30);
        create("20 sekund", TTS.TIME_START_20);
        create("10 sekund", TTS.TIME_START_10);
        create("5", TTS.TIME_START_5);
        create("4", TTS.TIME_START_4);
        create("3", TTS.TIME_START_3);
        create("2", TTS.TIME_START_2);
        create("1", TTS.TIME_START_1);
        log("step3: END");
    }

    long lastDistance;
    long lastTimestamp;

    /**
     * always create data based on timer data
     */
    public void createDataForTimer(Timer timer){

        log("createDataForTimer():  Distance: " + timer.getDistance() + "   Time: " + timer.getTime());
        // getTime() is multiplied by 1000 before it is read as milliseconds, so it is taken to be
        // seconds. Example: 3725 gives 1 hour, 62 - 60 = 2 minutes and 3725 - 62*60 = 5 seconds.
        long hours = TimeUnit.MILLISECONDS.toHours(timer.getTime()*1000L);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timer.getTime()*1000L) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timer.getTime()*1000L));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timer.getTime()*1000L) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timer.getTime()*1000L) );
        log("createDataForTimer():  hours: " + hours + "   minutes: " + minutes + "   seconds  " + seconds);
        // Dividing by 1000.0 and casting to long truncates to whole kilometres. Math.round on a
        // long resolves to the float overload, which returns int, so the boxed key is an Integer
        // the map can match. Example: 2650 gives "drugi kilometr".
        String tmp = TTS.getKmMap().get(Math.round((long) (timer.getDistance()/1000.0)))+" kilometr";

        // string for hours
        if(hours > 0) tmp +=" "+ TTS.getEndStringForTime(1, hours);
        // string for minutes
        if(minutes > 0) tmp +=" "+ TTS.getEndStringForTime(2, minutes);
        // string for seconds
        if(seconds > 0) tmp +=" "+ TTS.getEndStringForTime(3, seconds);

        log("createDataForTimer()" + tmp);

        create(tmp, TTS.LAP_TIME);
    }


    public void stepEnd() throws Exception {
        log("stepEnd: START");
        if(mListener !=null){
            mListener.onTtsPreparationSucces();
        }else{
            throw new Exception("No listener set");
        }
        log("stepEnd: END");
    }

    /**
     *
     * @param id   string to speak
     * @param fileName   file name to save to
     */
    public void create(String id, String fileName){
        // The request is counted before it is queued, so CountCreated cannot catch up until this
        // request also reports back.
        CountToBeCreated++;
        myHashRender.clear();
        // The spoken text doubles as the utterance id, so the callbacks receive the text back, and
        // that text is what gets compared with LAP_TIME_UTTERANCE_ID.
        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        mTts.synthesizeToFile(id, myHashRender, mPath + fileName);
        // Each lap request overwrites the same file and the recorded id.
        if(fileName.equals(TTS.LAP_TIME)) TTS.LAP_TIME_UTTERANCE_ID = id;
    }

    /**
     * Callbacks for TTS data preparation.
     */
    public interface ITtsDone{
        public void onTtsTimerPreparationSucces();
        public void onTtsAlredyPrepared();
        public void onTtsPreparationSucces();
    }

    @Override
    public void onStart(String utteranceId) {
        log("onStart:  "+utteranceId);
    }

    @Override
    public void onDone(String utteranceId) {
        log("onDone:  "+utteranceId);
        CountCreated++;
        // The lap request skips the count check. It raised both counters, so once it finishes, the
        // balance for the fixed prompts is unchanged.
        if(utteranceId.equals(TTS.LAP_TIME_UTTERANCE_ID)){
            log("utteranceId == LAP_TIME_UTTERANCE_ID");
            if(mListener != null){
                mListener.onTtsTimerPreparationSucces();
            }else{
                try {
                    throw new Exception("No listener set");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            // onError also advances CountCreated, so a failed synthesis does not stop the counts
            // from matching.
            if(CountCreated == CountToBeCreated){
                log("onDone: CountCreated == CountToBeCreated");
                try {
                    stepEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(String utteranceId) {
        log("onError:  "+utteranceId);
        CountCreated++;
        // A failed lap request only moves the counter and notifies nobody.
        if(!utteranceId.equals(TTS.LAP_TIME_UTTERANCE_ID) && CountCreated == CountToBeCreated){
            try {
                stepEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
