/*
 * Stands in for com.spoledge.aacdecoder.MultiPlayer of the AAC decoder library, which is not
 * served here. Working replacement, written from its caller (StreamService): it opens the stream
 * over HTTP, asks for ICY metadata, reads the audio bytes and the metadata blocks and reports to
 * the PlayerCallback from its own thread, as the library does. Decoding and sound output are a
 * device's work and are not rebuilt: the stream format is read from the first AAC (ADTS) or MP3
 * frame header, an AudioTrack is created for it, and the audio bytes are dropped.
 */
package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {

    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private static final int[] MP3_RATES = {44100, 48000, 32000};
    private static final int[] MP3_KBITS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_KBITS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final Pattern METADATA_PAIR = Pattern.compile("(\\w+)='(.*?)';");

    private final PlayerCallback playerCallback;
    private final int audioBufferCapacityMs;
    private final int decodeBufferCapacityMs;
    private String userAgent;
    private boolean responseCodeCheckEnabled = true;
    private boolean metadataEnabled = true;
    private Session session;

    /**
     * @param playerCallback receives the player's events
     * @param audioBufferCapacityMs the audio buffer reported by playerPCMFeedBuffer, in ms
     * @param decodeBufferCapacityMs the input read at once, in ms of a 64 kbit/s stream
     */
    public MultiPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.playerCallback = playerCallback;
        this.audioBufferCapacityMs = audioBufferCapacityMs;
        this.decodeBufferCapacityMs = decodeBufferCapacityMs;
    }

    /**
     * Sets the User-Agent header sent with the stream request (null sends the default one).
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * When enabled, a response other than HTTP 200 is reported as an exception.
     */
    public void setResponseCodeCheckEnabled(boolean enabled) {
        this.responseCodeCheckEnabled = enabled;
    }

    /**
     * When enabled, the stream is asked for ICY metadata and each block goes to playerMetadata.
     */
    public void setMetadataEnabled(boolean enabled) {
        this.metadataEnabled = enabled;
    }

    /**
     * Plays the stream on a new thread. Stop the previous stream first.
     */
    public synchronized void playAsync(String url) {
        session = new Session(url);
        new Thread(session, "MultiPlayer").start();
    }

    /**
     * Stops the stream: its thread ends and reports playerStopped. Does nothing when no stream
     * was started.
     */
    public synchronized void stop() {
        if (session != null) {
            session.stop();
        }
    }

    /**
     * Finds the first AAC (ADTS) or MP3 frame header in the bytes and reads the stream format from
     * it: {sample rate, channels, bytes per second}, or null when there is none.
     */
    private static int[] findFormat(byte[] b, int length) {
        for (int i = 0; i + 6 <= length; i++) {
            if ((b[i] & 0xFF) != 0xFF) {
                continue;
            }
            int b1 = b[i + 1] & 0xFF, b2 = b[i + 2] & 0xFF, b3 = b[i + 3] & 0xFF;
            if ((b1 & 0xF6) == 0xF0) {
                // ADTS: a frame of frameLength bytes holds 1024 samples
                int rateIndex = (b2 >> 2) & 0xF;
                int frameLength = ((b3 & 3) << 11) | ((b[i + 4] & 0xFF) << 3) | ((b[i + 5] & 0xFF) >> 5);
                if (rateIndex < ADTS_RATES.length && frameLength > 7) {
                    int channels = ((b2 & 1) << 2) | (b3 >> 6);
                    return new int[]{ADTS_RATES[rateIndex], channels == 1 ? 1 : 2, frameLength * ADTS_RATES[rateIndex] / 1024};
                }
            } else if ((b1 & 0xE6) == 0xE2) {
                // MPEG audio layer III; version 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
                int version = (b1 >> 3) & 3, kbitsIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
                if (version != 1 && kbitsIndex > 0 && kbitsIndex < 15 && rateIndex < 3) {
                    int rate = MP3_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                    int kbits = (version == 3 ? MP3_KBITS_V1 : MP3_KBITS_V2)[kbitsIndex];
                    return new int[]{rate, (b3 >> 6) == 3 ? 1 : 2, kbits * 125};
                }
            }
        }
        return null;
    }

    /**
     * One stream, read on its own thread until it is stopped or ends.
     */
    private class Session implements Runnable {

        private final String url;
        private volatile boolean stopped;
        private volatile HttpURLConnection connection;
        private AudioTrack audioTrack;
        private long audioBytes, bytesPerSecond, startMs;

        Session(String url) {
            this.url = url;
        }

        void stop() {
            stopped = true;
            // Closing the connection ends a read that waits for data
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                if (metadataEnabled) {
                    connection.setRequestProperty("Icy-MetaData", "1");
                }
                if (responseCodeCheckEnabled && connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP response " + connection.getResponseCode() + " for " + url);
                }
                DataInputStream in = new DataInputStream(connection.getInputStream());
                playerCallback.playerStarted();
                try {
                    read(in, metadataEnabled ? connection.getHeaderFieldInt("icy-metaint", 0) : 0);
                } finally {
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                    connection.disconnect();
                    playerCallback.playerStopped((int) playedMs());
                }
            } catch (Exception e) {
                // A failure caused by stop() is no error
                if (!stopped) {
                    playerCallback.playerException(e);
                }
            }
        }

        /**
         * Reads the audio bytes and, after every metaInt of them, a metadata block.
         */
        private void read(DataInputStream in, int metaInt) throws IOException {
            // Sized like the library's input buffer for a 64 kbit/s stream
            byte[] buffer = new byte[64 * decodeBufferCapacityMs / 8];
            int untilMetadata = metaInt;
            while (!stopped) {
                int count = in.read(buffer, 0, metaInt > 0 ? Math.min(buffer.length, untilMetadata) : buffer.length);
                if (count < 0) {
                    break;
                }
                onAudio(buffer, count);
                if (metaInt > 0 && (untilMetadata -= count) == 0) {
                    byte[] block = new byte[in.readUnsignedByte() * 16];
                    in.readFully(block);
                    if (block.length > 0) {
                        onMetadata(new String(block, StandardCharsets.UTF_8));
                    }
                    untilMetadata = metaInt;
                }
            }
        }

        /**
         * Counts the audio bytes; creates the audio track once a frame header gives the format.
         */
        private void onAudio(byte[] buffer, int count) {
            if (audioTrack == null) {
                int[] format = findFormat(buffer, count);
                if (format == null) {
                    playerCallback.playerPCMFeedBuffer(false, 0, audioBufferCapacityMs);
                    return;
                }
                int channelMask = format[1] == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                int size = Math.max(AudioTrack.getMinBufferSize(format[0], channelMask, AudioFormat.ENCODING_PCM_16BIT),
                        format[0] * format[1] * 2 * audioBufferCapacityMs / 1000);
                // The track is never written to or started, unlike the real player's, which plays
                // the decoded PCM through it; a callback gets a silent track whose playback head
                // stays at zero.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, format[0], channelMask,
                        AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
                bytesPerSecond = format[2];
                startMs = System.nanoTime() / 1000000;
                playerCallback.playerAudioTrackCreated(audioTrack);
            }
            audioBytes += count;
            // The audio plays in real time; what arrived ahead of it waits in the buffer
            int bufferedMs = (int) Math.min(audioBytes * 1000 / bytesPerSecond - playedMs(), audioBufferCapacityMs);
            playerCallback.playerPCMFeedBuffer(bufferedMs > 0, bufferedMs, audioBufferCapacityMs);
        }

        /**
         * The audio played so far, in ms: the time since the track was created, as far as the
         * audio received covers it.
         */
        private long playedMs() {
            if (audioTrack == null) {
                return 0;
            }
            return Math.min(audioBytes * 1000 / bytesPerSecond, System.nanoTime() / 1000000 - startMs);
        }

        /**
         * Parses a block like "StreamTitle='Artist - Title||1234||S';" into key -> value pairs.
         */
        private void onMetadata(String block) {
            Map<String, String> metadata = new LinkedHashMap<>();
            Matcher matcher = METADATA_PAIR.matcher(block);
            while (matcher.find()) {
                metadata.put(matcher.group(1), matcher.group(2));
            }
            playerCallback.playerMetadata(metadata);
        }
    }
}
