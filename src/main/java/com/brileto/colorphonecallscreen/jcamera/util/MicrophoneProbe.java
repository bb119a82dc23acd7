/*
 * Probes the microphone by starting a 44.1 kHz mono 16-bit AudioRecord and reading one buffer of
 * samples. It returns 1 when samples arrive, -1 when recording could not start, and -2 when the
 * read yields nothing or anything inside the try throws. Every return inside the try, and the
 * catch, release the recorder.
 */
package com.brileto.colorphonecallscreen.jcamera.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class MicrophoneProbe {
    public static int probe() {
        int samp = 44100;
        int minBufferSize = AudioRecord.getMinBufferSize(samp, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The internal buffer is 100 times the minimum size, but only one minimum-sized chunk is
        // read below.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                samp,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 100
                * minBufferSize);

        short[] tmpBuffer = new short[minBufferSize];

        try {
            audioRecord.startRecording();
            // A recorder that fails to enter the RECORDING state is reported as -1, kept apart
            // from the empty-read result -2.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
                audioRecord.release();
                Log.d("CheckAudioPermission", "录音机被占用");
                return -1;
            }
            // A non-positive count means either no samples or an error code from read, and both
            // fall into the -2 branch.
            int numOfReadShort = audioRecord.read(tmpBuffer, 0, minBufferSize);

            if (numOfReadShort <= 0) { //无数据，没权限
                audioRecord.stop();
                audioRecord.release();
                Log.d("CheckAudioPermission", "录音的结果为空");
                return -2;
            }

            audioRecord.stop();
            audioRecord.release();
        } catch(Exception e) {
            audioRecord.release();
            return -2;
        }

        return 1;
    }
}
