/*
 * Builds the 44-byte RIFF/WAVE header for 16 kHz, mono, 16-bit PCM and writes it either to streams
 * or in front of raw PCM files. getHeader fills the header from the three constants and a data
 * length. The public write methods send that header as is: with a zero length for streams of
 * unknown size, or wrapped in chunk framing. The two convert methods copy a raw file behind a
 * header sized from that file's length, one through getHeader and one through writeWaveFileHeader,
 * which takes its format values as arguments. Every multi-byte field is stored lowest byte first
 * and keeps only the low 32 bits of its value.
 */
package com.android.eqra.fobeid.recognition.audio;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WavHeader {
    private final int RECORDER_BPP = 16;
    private final int RECORDER_CHANNELS = 1; //  PCM_MONO
    private final int RECORDER_SAMPLERATE = 16000; //  PCM_SAMPLE_RATE 16000


    public WavHeader() {

    }

    /**
     * Passes 0 as the data length, so the RIFF size field reads 36 and the data size field reads
     * 0; a failed write returns false instead of throwing.
     */
    public boolean writeHttpWavHeader(final OutputStream wavOut) {
        try {
            wavOut.write(getHeader(0), 0, 44);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Frames the header as one chunk in HTTP/1.1 chunked transfer encoding: the size in hex ("2c"
     * for 44), CRLF, the 44 header bytes, then CRLF; like writeHttpWavHeader it uses a zero data
     * length.
     */
    public boolean writeSocketWavHeader(OutputStream out) {
        try {
            String header_size = Integer.toString(44, 16) + "\r\n";
            out.write(header_size.getBytes());
            out.write(getHeader(0), 0, 44);
            out.write("\r\n".getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean addHeader(OutputStream out, long dataLength) {
        try {
            out.write(getHeader(dataLength), 0, 44);
            out.write("\r\n".getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sizes the header from the raw file's length, read through its channel before any data is
     * copied, then copies the file in 44-byte reads; open and I/O failures are only printed, so
     * the caller gets no failure signal.
     */
    public void convertRawToWav(String rawPath, String wavPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        byte[] data = new byte[44];
        try {
            in = new FileInputStream(rawPath);
            out = new FileOutputStream(wavPath);
            long rawSize = in.getChannel().size();
            addHeader(out, rawSize);
            while (in.read(data) != -1) {
                out.write(data);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the same 44-byte WAVE layout as getHeader, but through writeWaveFileHeader with sizes
     * derived here: a 32000-byte raw file gives a data size of 32000 and a RIFF size of 32036.
     */
    public void convertRawToFlac(String rawPath, String wavPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        byte[] data = new byte[44];
        try {
            in = new FileInputStream(rawPath);
            out = new FileOutputStream(wavPath);

            long totalAudioLen = in.getChannel().size();
            // 36 counts the header bytes after the RIFF size field (44 minus the 8 bytes of "RIFF"
            // and the size itself), so the RIFF size covers everything that follows it.
            long totalDataLen = totalAudioLen + 36;

            long longSampleRate = RECORDER_SAMPLERATE;
            // 16000 * 1 * 16 / 8 = 32000 bytes per second.
            long byteRate = longSampleRate * RECORDER_CHANNELS * RECORDER_BPP / 8;
            writeWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, RECORDER_CHANNELS, byteRate);

            while (in.read(data) != -1) {
                out.write(data);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills each multi-byte field by masking successive 8-bit shifts, lowest byte first as RIFF
     * requires; lengths of 4 GiB or more keep only their low 32 bits.
     */
    private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate)
            throws IOException {
        byte[] header = new byte[44];
        header[0] = 'R'; header[1] = 'I'; header[2] = 'F'; header[3] = 'F'; // RIFF
        header[4] = (byte) (totalDataLen & 0xff); header[5] = (byte) ((totalDataLen >> 8) & 0xff); header[6] = (byte) ((totalDataLen >> 16) & 0xff); header[7] = (byte) ((totalDataLen >> 24) & 0xff); // ChunkSize
        header[8] = 'W'; header[9] = 'A'; header[10] = 'V'; header[11] = 'E'; // WAVE
        header[12] = 'f'; header[13] = 'm'; header[14] = 't'; header[15] = ' '; // 'fmt'
        header[16] = 16; header[17] = 0; header[18] = 0; header[19] = 0; // 4bytes: size of 'fmt ' chunk
        header[20] = 1; header[21] = 0; // WAVE_FORMAT_PCM
        header[22] = (byte) channels; header[23] = 0; // Channels
        header[24] = (byte) (longSampleRate & 0xff); header[25] = (byte) ((longSampleRate >> 8) & 0xff); header[26] = (byte) ((longSampleRate >> 16) & 0xff); header[27] = (byte) ((longSampleRate >> 24) & 0xff); // Sample Rate
        header[28] = (byte) (byteRate & 0xff); header[29] = (byte) ((byteRate >> 8) & 0xff); header[30] = (byte) ((byteRate >> 16) & 0xff); header[31] = (byte) ((byteRate >> 24) & 0xff); // Byte Rate
        header[32] = (byte) (channels * (longSampleRate / 1000) / 8); header[33] = 0; // block align
        header[34] = 16; header[35] = 0; // 16bits
        header[36] = 'd'; header[37] = 'a'; header[38] = 't'; header[39] = 'a'; // 'data'
        header[40] = (byte) (totalAudioLen & 0xff); header[41] = (byte) ((totalAudioLen >> 8) & 0xff); header[42] = (byte) ((totalAudioLen >> 16) & 0xff); header[43] = (byte) ((totalAudioLen >> 24) & 0xff); // Data Size
        out.write(header, 0, 44);
    }

    /**
     * Returns a new array on each call; casting each shift to byte keeps its low 8 bits, which
     * lays values out little-endian. For dataLength 32000 the RIFF size field holds 32036 and the
     * data size field holds 32000.
     */
    private byte[] getHeader(long dataLength) {
        long headerDataLength = 36;
        long headerFileLength = dataLength + headerDataLength;
        // Bytes per sample frame: 1 * (16 / 8) = 2, which is also the block-align value and, times
        // 16000, gives the byte rate of 32000.
        long channellength = RECORDER_CHANNELS * (RECORDER_BPP / 8);
        // This equals dataLength, because 36 is added and then subtracted again.
        long totalAudioLenBytes = headerFileLength - headerDataLength;
        long subChunkSize = 16;
        int audioFormat = 1; // PCM
        byte[] wavHeaderArray = {'R', 'I', 'F', 'F',
                (byte) (headerFileLength >> 0), (byte) (headerFileLength >> 8),
                (byte) (headerFileLength >> 16), (byte) (headerFileLength >> 24),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
                (byte) (subChunkSize >> 0), (byte) (subChunkSize >> 8),
                (byte) (subChunkSize >> 16), (byte) (subChunkSize >> 24),
                (byte) (audioFormat >> 0), (byte) (audioFormat >> 8),
                (byte) (RECORDER_CHANNELS >> 0), (byte) (RECORDER_CHANNELS >> 8),
                (byte) (RECORDER_SAMPLERATE >> 0), (byte) (RECORDER_SAMPLERATE >> 8),
                (byte) (RECORDER_SAMPLERATE >> 16), (byte) (RECORDER_SAMPLERATE >> 24),
                (byte) (RECORDER_SAMPLERATE * channellength >> 0), (byte) (RECORDER_SAMPLERATE * channellength >> 8),
                (byte) (RECORDER_SAMPLERATE * channellength >> 16), (byte) (RECORDER_SAMPLERATE * channellength >> 24),
                (byte) (RECORDER_CHANNELS * (RECORDER_BPP / 8) >> 0), (byte) (RECORDER_CHANNELS * (RECORDER_BPP / 8) >> 8),
                (byte) RECORDER_BPP, (byte) (RECORDER_BPP >> 8),
                'd', 'a', 't', 'a',
                (byte) (totalAudioLenBytes >> 0), (byte) (totalAudioLenBytes >> 8),
                (byte) (totalAudioLenBytes >> 16), (byte) (totalAudioLenBytes >> 24)
        };
        return wavHeaderArray;
    }
}
