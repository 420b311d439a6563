/*
 * A background handler thread that streams MP3 over HTTP, decodes it through native methods and
 * writes the PCM output to an AudioTrack. Work arrives as messages on its own handler. Message 1
 * resets and opens a URL, message 3 decodes one chunk and queues the next, and message 2 resets.
 * PCM is held back until about three seconds are buffered, then playback starts. The player's
 * underrun flag, set from the AudioTrack marker callback, sends the thread back to buffering.
 * Decode failures reset the thread and reopen the player's last URL two seconds later.
 */
package net.solnovia.solnovia_app;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

class PlayerThread extends HandlerThread implements Handler.Callback {
    InputStream inputStream;
    final SolnoViaPlayer player;
    boolean initialized = false;
    AudioTrack audioTrack;
    int mp3BufferSize = 0, pcmBufferSize = 0;
    int mp3BytesFilled, bytesBuffered = 0;
    int framesPerSecond, frameSize;
    byte[] mp3Bytes, pcmBytes;
    ByteBuffer mp3Buffer, pcmBuffer;
    int mStreamBitRate, mStreamSampleRate, mStreamChannels, mStreamBits, mStreamSampPerFrame;
    boolean buffering = true;
    Handler handler;

    public PlayerThread(SolnoViaPlayer player) {
        super("SolnoViaPlayer");
        this.player = player;
    }

    private InputStream openStream(URL streamUrl) throws IOException {
        HttpURLConnection streamingUrlConnection = (HttpURLConnection) streamUrl.openConnection();
        streamingUrlConnection.setReadTimeout(12000);
        streamingUrlConnection.setConnectTimeout(20000);
        streamingUrlConnection.setRequestProperty("Connection", "close");
        return streamingUrlConnection.getInputStream();
    }

    /**
     * Set when a chunk fails to decode and cleared by a successful chunk, startStream or
     * stopPlayback. A failed reopen leaves it set, so reopening repeats every two seconds until
     * one of those clears it.
     */
    boolean retrying = false;
    private void processStreamData() throws Exception {
        int bytesRead;
        // Tops up mp3Bytes after any bytes left over from the last decode. A count of zero means
        // the stream ended at once or there was no room left. Either case throws, which sets
        // retrying.
        bytesRead = readFully(inputStream, mp3BufferSize - mp3BytesFilled, mp3Bytes, mp3BytesFilled);
        if (bytesRead == 0) {
            throw new Exception("Received no bytes!");
        } else {
            mp3BytesFilled += bytesRead;
            mp3Buffer.clear();
            pcmBuffer.clear();
            // The native decoder reads from the direct buffers, so the bytes filled so far are
            // copied from the array into mp3Buffer on every chunk.
            mp3Buffer.put(mp3Bytes, 0, mp3BytesFilled);

            // The AudioTrack is created on the first chunk, after openAndInit has filled in the
            // stream fields it is sized from.
            if (!initialized) {
                createAudioTrack();
                initialized = true;
            }

            int consumed = DecodeMP3(mp3Buffer, pcmBuffer);
            //negative on a decode error, 0 if nothing was consumed,
            //otherwise the number of consumed mp3 bytes
            if (consumed < 0) {
                throw new Exception("Error!");
            } else if (consumed != 0) {
                //shift the unconsumed mp3 bytes to the front of the buffer
                System.arraycopy(mp3Bytes, consumed, mp3Bytes, 0, mp3BufferSize - consumed);
                mp3BytesFilled -= consumed;
                // After decoding, pcmBuffer's position is taken as the number of PCM bytes
                // produced.
                int pcmBytesOut = pcmBuffer.position();
                pcmBuffer.position(0);
                pcmBuffer.get(pcmBytes, 0, pcmBytesOut);
                synchronized (this) {
                    // On an underrun the track is stopped and flushed, and bytesBuffered is
                    // zeroed, so the full startup amount must be buffered again before play
                    // resumes.
                    if (player.underrun) {
                        player.setState(PlayerState.BUFFERING);
                        player.underrun = false;
                        buffering = true;
                        bytesBuffered = 0;
                        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            audioTrack.stop();
                            audioTrack.flush();
                        }
                    }
                }
                if (buffering) {
                    if (bytesBuffered == 0) {
                        Log.i("SolnoViaPlayer", "Buffering...");
                    }
                    bytesBuffered += pcmBytesOut;
                    // Playback waits for about three seconds of PCM. For example, 44100 Hz stereo
                    // 16-bit gives 44100*2*2*3 = 529200 bytes, unless the AudioTrack minimum
                    // buffer is larger.
                    if (bytesBuffered >= getBufferSizeBytes()) {
                        Log.i("SolnoViaPlayer", "Playback starting!");
                        player.setState(PlayerState.PLAYING);
                        player.startProgressUpdates();
                        audioTrack.play();
                        buffering = false;
                    }
                } else {
                    bytesBuffered += pcmBytesOut;
                }
                if (audioTrack != null) {
                    audioTrack.write(pcmBytes, 0, pcmBytesOut);
                    // The marker sits at the end of written data, in frames (one sample per
                    // channel), so onMarkerReached fires if decoding falls behind.
                    audioTrack.setNotificationMarkerPosition(bytesBuffered / (mStreamBits / 8) / mStreamChannels);
                }
                //queue the next chunk
                getHandler().sendEmptyMessage(3);
            } else {
                // When the decoder consumes nothing, the buffered MP3 bytes are dropped and the
                // next read refills the whole buffer.
                mp3BytesFilled = 0; //reset write pos to be 0 again, since we got 0 bytes decoded back
                getHandler().sendEmptyMessage(3);
            }
        }
    }

    private int readFully(InputStream inputStream, int length, byte[] buffer, int offset) throws IOException {
        int got, totalRead = 0;
        while (totalRead < length) {
            // A read of zero bytes is simply retried. Only end of stream (-1) ends the loop early,
            // so a short total means the stream ended.
            got = inputStream.read(buffer, offset, length - totalRead);
            if (got < 0) //EOF
                break;
            else if (got > 0) {
                totalRead += got;
                offset += got;
            }
        }
        return totalRead;
    }

    private int getBufferSizeBytes() {
        int minBufferSize = getMinAudioBufferSize();
        // Takes the larger of three seconds of PCM and the platform minimum, so the track and the
        // startup threshold both meet the AudioTrack floor.
        return Math.max(mStreamSampleRate * mStreamChannels * (mStreamBits / 8) * 3, minBufferSize);
    }

    private int getMinAudioBufferSize() {
        return AudioTrack.getMinBufferSize(mStreamSampleRate,
                mStreamChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                mStreamBits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_INVALID);
    }

    //messages: 1 opens a stream, 2 stops, 3 decodes the next chunk
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    reset();
                    openAndInit((URL) msg.obj);
                    return true;
                case 3:
                    try {
                        processStreamData();
                    } catch (Exception e) {
                        retrying = true;
                        throw e;
                    }
                    retrying = false;
                    return true;
                case 2:
                    reset();
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reset();
            if (retrying) {
                player.setState(PlayerState.CONNECTING);
                Log.w("SolnoViaPlayer", "Retrying connection...");
                // The reopen uses player.streamUrl, the URL from the most recent play call.
                Message retry = getHandler().obtainMessage(1, player.streamUrl);
                getHandler().sendMessageDelayed(retry, 2000);
            }
        }
        return false;
    }
    private void createAudioTrack() {
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                mStreamSampleRate,
                mStreamChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                mStreamBits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_INVALID,
                getBufferSizeBytes(),
                AudioTrack.MODE_STREAM);
        // The player receives marker callbacks from the track; its onMarkerReached sets the
        // underrun flag.
        audioTrack.setPlaybackPositionUpdateListener(player);
    }
    public void startStream(URL url) {
        retrying = false;
        Message msg = getHandler().obtainMessage(1, url);
        getHandler().sendMessage(msg);
    }

    private void reset() {
        // Removing queued decode messages stops a pending chunk from running after the buffers
        // below are set to null.
        getHandler().removeMessages(3);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (audioTrack != null) {
            audioTrack.release();
        }
        Quit();
        mp3BufferSize = 0;
        pcmBufferSize = 0;
        mp3BytesFilled = 0;
        bytesBuffered = 0;
        frameSize = 0;
        framesPerSecond = 0;
        mStreamBitRate = 0;
        mStreamSampleRate = 0;
        mStreamChannels = 0;
        mStreamBits = 0;
        mStreamSampPerFrame = 0;
        initialized = false;
        buffering = true;
        mp3Buffer = null;
        pcmBuffer = null;
        mp3Bytes = null;
        pcmBytes = null;
        // Every reset ends in IDLE with progress polling stopped. A scheduled retry then moves the
        // state to CONNECTING.
        player.setState(PlayerState.IDLE);
        player.stopProgressUpdates();
    }

    final Handler getHandler() {
        if (handler == null) {
            // Created on first use on this thread's looper. getLooper waits for the looper, so the
            // thread must already be started, as the player's constructor does.
            handler = new Handler(getLooper(), this);
        }
        return handler;
    }

    private void openAndInit(URL url) throws Exception {
        player.setState(PlayerState.CONNECTING);
        inputStream = openStream(url);
        if (inputStream == null) {
            throw new Exception("Stream is null!");
        } else {
            byte[] headerBytes = new byte[1024];
            // The header is also used for the first decode: below, it is copied into mp3Bytes so
            // decoding starts at the beginning of the stream.
            ByteBuffer headerBuffer = ByteBuffer.allocateDirect(headerBytes.length);

            int headerBytesFilled = readFully(inputStream, headerBytes.length, headerBytes, 0);

            headerBuffer.put(headerBytes, 0, headerBytesFilled);
            // The stream fields used next are read only after Init reports success.
            if (!Init(headerBuffer)) {
                throw new Exception("Could not Initialize JNI MP3Decoder!");
            } else {
                frameSize = mStreamSampPerFrame * (mStreamBits / 8) * mStreamChannels;
                framesPerSecond = mStreamSampleRate / mStreamSampPerFrame;
                player.setState(PlayerState.BUFFERING);
                // Each buffer holds about two seconds of data. For example, with 1152 samples per
                // frame, 44100 Hz, stereo 16-bit and mStreamBitRate 128000: framesPerSecond = 38
                // and frameSize = 4608. That gives pcmBufferSize = 4608*38*2 = 350208 and
                // mp3BufferSize = (144*128000/44100 = 417)*38*2 = 31692.
                mp3BufferSize = ((mStreamSampPerFrame / 8) * mStreamBitRate / mStreamSampleRate) * framesPerSecond * 2;
                pcmBufferSize = frameSize * framesPerSecond * 2;
                mp3Bytes = new byte[mp3BufferSize];
                //pcmBytes used with AudioTrack.write
                pcmBytes = new byte[pcmBufferSize];
                mp3Buffer = ByteBuffer.allocateDirect(mp3BufferSize);
                pcmBuffer = ByteBuffer.allocateDirect(pcmBufferSize);

                System.arraycopy(headerBytes, 0, mp3Bytes, 0, headerBytesFilled);
                mp3BytesFilled = headerBytesFilled;
                bytesBuffered = 0;
                initialized = false;
                buffering = true;
                getHandler().sendEmptyMessage(3);
            }
        }
    }

    public void stopPlayback() {
        // Clearing the flag and a queued reopen keeps a stop from turning into a reconnect.
        retrying = false;
        getHandler().removeMessages(1);
        getHandler().sendEmptyMessage(2);
    }

    /**
     * A false return makes openAndInit throw, which resets the thread.
     */
    public native boolean Init(ByteBuffer headerBuffer);

    public native int DecodeMP3(ByteBuffer input, ByteBuffer output);

    public native void Quit();
}
